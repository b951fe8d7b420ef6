/*
 * Runs a geocoding lookup and reports the result through a GeoLocationLookupListener. lookup turns
 * a GeoLocation's inputs into a query URL. If there is one, a LocationLookupTask fetches it over
 * HTTP on a background thread and getLocation parses the JSON; if not, the Google API client is
 * connected, with the connector receiving its callbacks. A delayed runnable on mHandler acts as a
 * timeout, and mLookupDone, set on success or error, tells it whether to stop location updates,
 * cancel the task and call onTimeout. mHandlerStarted keeps at most one timeout pending per
 * instance.
 */
package com.ralvenia.spotlight.jalise.utils.geolocation;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import static com.ralvenia.spotlight.jalise.utils.geolocation.GeoLocationConstants.*;

public class GeoLocator {

    public static final String TAG = GeoLocator.class.getSimpleName();

    public static final String ENCODING_CHARSET = "UTF-8";
    /**
     * When true, lookup skips the check that location services are available.
     */
    boolean isTestMode;
    private Context mContext;
    /**
     * Created in the constructor, so its runnables, including the timeout and the error reports,
     * run on the looper of the constructing thread.
     */
    private Handler mHandler;
    private GoogleApiClient mLocationClient;
    private LocationClientConnector mConnector;

    /**
     * True from the moment a timeout is scheduled until it runs; while true, further lookups
     * schedule no new timeout.
     */
    private boolean mHandlerStarted;

    /**
     * Cleared when a timeout is scheduled and set by the first success or error report. The
     * timeout runnable fires its callbacks only while this is false.
     */
    private boolean mLookupDone;

    public GeoLocator(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        mContext = context;
        mHandler = new Handler();

        mConnector = new LocationClientConnector();

        // The connector is registered here for both connection callbacks and failures; the setters
        // below do not re-register it.
        mLocationClient =
                new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(mConnector)
                        .addOnConnectionFailedListener(mConnector)
                        .build();

    }


    /**
     * Returns null when the device-GPS flag is set, or when there is neither a coordinate pair nor
     * a non-empty address; lookup treats null as a request for the location client. Coordinates
     * take precedence over an address. For example, lat 1.5, lng 2.0 and language en give
     * LATLNG_URL_PREFIX + "1.5,2.0" + URL_POSTFIX + "en", with the separating comma left
     * unencoded.
     */
    String generateLocationQueryString(boolean needToUseDeviceGPS,
                                       Double lat,
                                       Double lng,
                                       String address,
                                       String languageCode) throws UnsupportedEncodingException {
        String queryString = null;

        if (!needToUseDeviceGPS) {
            if (lat != null && lng != null) {
                queryString = LATLNG_URL_PREFIX
                        + URLEncoder.encode(lat.toString(), ENCODING_CHARSET) + ","
                        + URLEncoder.encode(lng.toString(), ENCODING_CHARSET)
                        + URL_POSTFIX
                        + URLEncoder.encode(languageCode, ENCODING_CHARSET);
            } else if(!TextUtils.isEmpty(address)){
                queryString = ADDRESS_URL_PREFIX
                        + URLEncoder.encode(address, ENCODING_CHARSET)
                        + URL_POSTFIX + URLEncoder.encode(languageCode, ENCODING_CHARSET);
            }
        }

        return queryString;

    }

    /**
     * Parses a geocoding response into a new GeoLocation that also carries the raw json. Only the
     * first entry of results is read. Each of its address components is stored under every one of
     * its types, then the formatted address and the geometry coordinates are added under their own
     * keys, with the short value equal to the long one.
     */
    public static GeoLocation getLocation(String json) throws JsonProcessingException, IOException {

        GeoLocation location = new GeoLocation.GeoLocationBuilder().Json(json).build();
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode node = objectMapper.readTree(json);
        ArrayNode allnodes = (ArrayNode) node.get(ADDRESS_RESULTS);


        // Ignore other results, only take first one
        JsonNode result = allnodes.get(0);
        // An empty results array yields a null first element, which is reported as an IOException.
        if (result == null) {
            throw new IOException("No results in geocoding response");
        }
        ArrayNode addressComponents = (ArrayNode) result.get(ADDRESS_COMPONENTS);

        for (int j = 0; j < addressComponents.size(); j++) {
            JsonNode addressComponent = addressComponents.get(j);
            GeoLocationValue geoLocationValue = new GeoLocationValue();

            JsonNode jsonLongName = addressComponent.get(ADDRESS_COMPONENTS_LONG_NAME);
            JsonNode jsonShortName = addressComponent.get(ADDRESS_COMPONENTS_SHORT_NAME);

            // Components without a long name are skipped; a missing short name falls back to the
            // long name.
            if (jsonLongName != null) {

                geoLocationValue.value = jsonLongName.asText();
                if (jsonShortName == null) {
                    geoLocationValue.shortValue = geoLocationValue.value;
                } else {
                    geoLocationValue.shortValue = jsonShortName.asText();
                }
                ArrayNode addressTypes = (ArrayNode) addressComponent.get(ADDRESS_COMPONENT_TYPES);
                for (int k = 0; k < addressTypes.size(); k++) {
                    location.set(addressTypes.get(k).asText(), geoLocationValue);
                }
            }
        }

        GeoLocationValue geoLocationValue = new GeoLocationValue();
        geoLocationValue.value = result.get(ADDRESS_COMPONENT_FORMATTED_ADDRESS).asText();
        geoLocationValue.shortValue = geoLocationValue.value;
        location.set(ADDRESS_COMPONENT_FORMATTED_ADDRESS, geoLocationValue);
        // These literals equal ADDRESS_GEOMETRY and ADDRESS_LATLNG.
        JsonNode latLng = result.get("geometry").get("location");

        geoLocationValue = new GeoLocationValue();
        geoLocationValue.value = latLng.get(ADDRESS_LAT).asText();
        geoLocationValue.shortValue = geoLocationValue.value;
        location.set(ADDRESS_LAT, geoLocationValue);

        geoLocationValue = new GeoLocationValue();
        geoLocationValue.value = latLng.get(ADDRESS_LNG).asText();
        geoLocationValue.shortValue = geoLocationValue.value;
        location.set(ADDRESS_LNG, geoLocationValue);

        return location;
    }

    /**
     * Starts an asynchronous lookup whose results arrive only through the listener. A null
     * listener or location makes it return silently, and the only exception it throws directly
     * comes from URL encoding.
     */
    public void lookup(GeoLocation geoLocation,
                       final GeoLocationLookupListener geoLocationLookupListener,
                       final Long timeout) throws UnsupportedEncodingException {
        if (geoLocationLookupListener == null || geoLocation ==null) {
            return;
        }

        // Without location services, the listener gets onError at once, and neither a timeout nor
        // a request is started.
        if (!isTestMode && ! CommonStuff.isLocationServiceAvailable(mContext)) {

            geoLocationLookupListener.onError(new RuntimeException("Location service is not available"));
            return;
        }
        String url = generateLocationQueryString(geoLocation.mNeedToUseDeviceGPSFlag,
                geoLocation.mLat,
                geoLocation.mLng,
                geoLocation.mAddress,
                geoLocation.mLanguageCode);


        // cancellable
        final LocationLookupTask locationLookupTask = new LocationLookupTask();

        // The task above is created on every call because an AsyncTask executes only once, and the
        // timeout below captures that instance. A timeout is scheduled only if none is pending;
        // resetting mLookupDone here lets a later success or error suppress it.
        if (!mHandlerStarted) {
            mHandlerStarted = true;
            mLookupDone = false;

            // set timeout
            long timeoutTime = timeout == null ? DEFAULT_TIMEOUT : timeout;
            // The delay is the caller's timeout in milliseconds, or DEFAULT_TIMEOUT when that is
            // null.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mLookupDone) {
                        // Location updates are removed only on a connected client, while
                        // disconnect runs in every case, so a lookup on the client path stops as
                        // well.
                        if (mLocationClient.isConnected()) {
                            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, mConnector);
                        }

                        mLocationClient.disconnect();

                        // cancel address lookup task
                        locationLookupTask.cancel(true);
                        geoLocationLookupListener.onTimeout();
                    }

                    // Reset even when the lookup already finished, so that the next lookup can
                    // schedule its own timeout.
                    mHandlerStarted = false;
                }
            }, timeoutTime);
        }

        // A URL means a web geocoding request. Without one, the device location client is used,
        // and the connector is initialised before connect so it can report to the listener.
        if (!TextUtils.isEmpty(url)) {
            locationLookupTask.init(geoLocationLookupListener);
            locationLookupTask.execute(url);
        } else {
            mConnector.init(mLocationClient, this, geoLocationLookupListener);
            mLocationClient.connect();
        }
    }

    /**
     * Package-private setters for swapping collaborators; each returns this for chaining.
     */
    GeoLocator setLocationClient(GoogleApiClient locationClient) {
        this.mLocationClient = locationClient;
        return this;
    }

    GeoLocator setLocationClientConnector(LocationClientConnector locationClientConnector) {
        this.mConnector = locationClientConnector;
        return this;
    }


    /**
     * One-shot HTTP fetch and parse. init must be called before execute, otherwise doInBackground
     * throws.
     */
    class LocationLookupTask extends AsyncTask<String, Void, GeoLocation> {

        GeoLocationLookupListener mListener;

        /**
         * Each task gets its own client unless setHttpClient replaces it before execute.
         */
        HttpClient mHttpClient = new DefaultHttpClient();

        public LocationLookupTask() {
        }

        @Override
        protected GeoLocation doInBackground(String... params) {
            if (mListener == null) {
                throw new IllegalArgumentException("GeoLocatoinLookupListener cannot be null");
            }

            String url = params[0];
            GeoLocation geoLocation = null;

            StringBuilder builder = new StringBuilder();
            HttpGet httpGet = new HttpGet(url);

            try {
                HttpResponse response = mHttpClient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();

                // Only a 200 response body is read. Lines are concatenated without separators,
                // which leaves the JSON content intact.
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader bufReader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = bufReader.readLine()) != null) {
                        builder.append(line);
                    }

                } else {
                    // Cancelling after the report means onPostExecute is not called, so the
                    // listener does not also get onSuccess after onError.
                    reportError(new RuntimeException("Google map api failed"));
                    cancel(true);
                    return geoLocation;
                }
            } catch (Exception e) {
                reportError(e);
                cancel(true);
                return geoLocation;
            }

            // The timeout may have cancelled the task while the body was downloading; if so,
            // parsing is skipped.
            if (!isCancelled()) {
                try {
                    // JsonProcessingException is an IOException, so a parse failure lands in the
                    // catch below and null is returned, which onPostExecute then passes to
                    // onSuccess.
                    geoLocation = getLocation(builder.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return geoLocation;
        }

        public void init(final GeoLocationLookupListener listener) {
            this.mListener = listener;
        }

        /**
         * Posts to mHandler because doInBackground runs on a worker thread; the flag update and
         * onError then run on the handler's thread.
         */
        private void reportError(final Exception e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLookupDone = true;
                    mListener.onError(e);
                }
            });
        }

        /**
         * Runs on the main thread only when doInBackground finished without being cancelled.
         * Setting mLookupDone makes a still-pending timeout do nothing.
         */
        @Override
        protected void onPostExecute(GeoLocation geoLocation) {
            mLookupDone = true;
            mListener.onSuccess(geoLocation);
        }

        LocationLookupTask setHttpClient(HttpClient httpClient) {
            mHttpClient = httpClient;
            return this;
        }
    }

}
