/*
 * Declares the backend's HTTP endpoints for Retrofit 1, which turns each annotated method into a
 * request against the server's base URL: @Query values go into the query string, @Path values
 * replace {id}, @Body lists become the request body and @Part sends a file as multipart. The
 * methods split into one-off lookups and, for each synced table, a GET that pulls rows newer than
 * a usn and a POST that pushes local rows to the same path.
 */
package com.ralvenia.spotlight.jalise.server;

import com.ralvenia.spotlight.jalise.models.Caller;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.CategoryForReviewRequest;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.ReviewView;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategory;
import com.ralvenia.spotlight.jalise.models.SubjectMatterLike;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.models.SubjectMatterView;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.models.UserContact;
import com.ralvenia.spotlight.jalise.models.autocomplete.AutocompletePrediction;
import com.ralvenia.spotlight.jalise.syncadapter.ResponseStatus;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * The backend's REST calls (Retrofit 1), built by CommonStuff.startServerInterface().
 * A method returning a value blocks and throws RetrofitError; one taking a Callback answers on the
 * main thread. The get*(usn) calls return the rows whose updateSequenceNumber is above usn together
 * with the server's current usn; the save* calls upload local rows (their answer is not used).
 */
public interface ServerFunctionality {

    // One-off calls

    @POST("/users")
    void createUser(@Body User newUser, Callback<LoginResponse> callback);

    /**
     * Coordinates are Strings here but doubles in the search calls; Retrofit writes either with
     * String.valueOf, so the query string has the same shape, and offset and limit go to the
     * server unchanged for paging.
     */
    @GET("/toppicks")
    List<SubjectMatterSearchResult> getTopPicks(@Query("lat") String lat, @Query("lng") String lng,
                                                @Query("distance") float distance,
                                                @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Blocking name search around a point; Retrofit omits a null q from the query string, so the
     * server then gets only lat and lng.
     */
    @GET("/search/business")
    List<SubjectMatterSearchResult> getBusinessByNAme(@Query("q") String query, @Query("lat") double lat,
                                                      @Query("lng") double lng);

    /**
     * Same query shape as the business search, but the rows are read as AutocompletePrediction, so
     * one typed text can feed both kinds of result.
     */
    @GET("/search/locations")
    List<AutocompletePrediction> searchForLocations(@Query("q") String query, @Query("lat") double lat,
                                                    @Query("lng") double lng);

    /**
     * An unknown number answers 204, which gives the callback a null Caller.
     */
    @GET("/lookup")
    void lookup(@Query("number") String number, Callback<Caller> callback);

    /**
     * An unknown number answers 204, which gives the callback a null SubjectMatter.
     */
    @GET("/subjectmatters/bynumber")
    void lookupSubjectMatterByNumber(@Query("number") String number, Callback<SubjectMatter> callback);

    /**
     * The id is URL-encoded into the path, and a null id makes Retrofit throw
     * IllegalArgumentException before any request is sent; the body is read as a list even though
     * one id is asked for.
     */
    @GET("/subjectmatters/{id}")
    void getSubjectMattersByID(@Path("id") String subjectMatterUniqueId, Callback<List<SubjectMatter>> callback);

    /**
     * As with subject matters, one user id still answers with a List<User>.
     */
    @GET("/users/{id}")
    void getUserByUserID(@Path("id") String userId, Callback<List<User>> callback);

    /**
     * The reviews come wrapped in ServerResponse, so the callback gets the server's usn next to
     * the rows in returnedData.
     */
    @GET("/subjectmatters/{id}/reviews")
    void getReviewForSubject(@Path("id") String subjectMatterUniqueId, Callback<ServerResponse<Review>> callback);

    @GET("/users/{id}/reviews")
    void getReviewForUser(@Path("id") String userId, Callback<ServerResponse<Review>> callback);

    /**
     * Photos are read into ListResponse, whose exception field Jackson ignores, so after a parsed
     * answer getException stays null and only returnedData and usn are filled.
     */
    @GET("/subjectmatters/{id}/photos")
    void getSubjectMatterPhoto(@Path("id") String subjectMatterUniqueId, Callback<ListResponse<Review>> callback);

    /**
     * Blocking call: Retrofit 1 runs it on the calling thread, so it must not run on the Android
     * main thread, where network access is refused.
     */
    @GET("/reviews/{id}")
    Review getReview(@Path("id") String reviewId);

    /**
     * One request id still yields a list, so the caller picks the entry it needs.
     */
    @GET("/reviewrequests/{id}")
    List<ReviewRequest> getMyReviewRequest(@Path("id") String requestId);

    /**
     * The returned path becomes the review's imageUri.
     */
    @Multipart
    @POST("/reviews/photo")
    ResponseStatus uploadreviewImage(@Part("image") TypedFile image);

    /**
     * Pulled by usn like the sync tables, but from /contacts and with no matching save call.
     */
    @GET("/contacts")
    ServerResponse<UserContact> getContactsWithAddedInfo(@Query("usn") String usn);

    // Two-way table sync

    @GET("/sync/users")
    ServerResponse<User> getUsers(@Query("usn") String usn);

    /**
     * Example of a table's GET/POST pair: after a pull stored usn 120, passing "120" returns only
     * rows changed since then, and the usn in the answer becomes the next value to send.
     */
    @GET("/sync/categories")
    ServerResponse<Category> getCategories(@Query("usn") String usn);

    /**
     * The rows are serialized as one JSON array in the body; an empty list still sends a request.
     */
    @POST("/sync/categories")
    void saveCategories(@Body List<Category> rows, Callback<ServerResponse<Category>> callback);

    @GET("/sync/subjectmatters")
    ServerResponse<SubjectMatter> getSubjectMatters(@Query("usn") String usn);

    @POST("/sync/subjectmatters")
    void saveSubjectMatters(@Body List<SubjectMatter> rows, Callback<ServerResponse<SubjectMatter>> callback);

    @GET("/sync/subjectmatternumbers")
    ServerResponse<PhoneNumber> getSubjectMattersNumber(@Query("usn") String usn);

    @POST("/sync/subjectmatternumbers")
    void saveSubjectMattersNumber(@Body List<PhoneNumber> rows, Callback<ServerResponse<PhoneNumber>> callback);

    /**
     * The odd short name is the one callers use; the path shows the table it pulls.
     */
    @GET("/sync/subjectmattercategories")
    ServerResponse<SubjectMatterCategory> getSCategories(@Query("usn") String usn);

    @POST("/sync/subjectmattercategories")
    void saveSCategories(@Body List<SubjectMatterCategory> rows,
                         Callback<ServerResponse<SubjectMatterCategory>> callback);

    @GET("/sync/subjectmatterlikes")
    ServerResponse<SubjectMatterLike> getSubjectMatterLikes(@Query("usn") String usn);

    @POST("/sync/subjectmatterlikes")
    void saveSubjectMatterLikes(@Body List<SubjectMatterLike> rows,
                                Callback<ServerResponse<SubjectMatterLike>> callback);

    @GET("/sync/subjectmatterviews")
    ServerResponse<SubjectMatterView> getSubjectMatterViews(@Query("usn") String usn);

    /**
     * The callback is typed for ReviewView, as the caller passes it; the body is not read.
     */
    @POST("/sync/subjectmatterviews")
    void saveSubjectMatterViews(@Body List<SubjectMatterView> rows, Callback<ServerResponse<ReviewView>> callback);

    @GET("/sync/reviewcategories")
    ServerResponse<CategoryReview> getRCategories(@Query("usn") String usn);

    @POST("/sync/reviewcategories")
    void saveRCategories(@Body List<CategoryReview> rows, Callback<ServerResponse<CategoryReview>> callback);

    @GET("/sync/reviews")
    ServerResponse<Review> getReviews(@Query("usn") String usn);

    @POST("/sync/reviews")
    void saveReviews(@Body List<Review> rows, Callback<ServerResponse<Review>> callback);

    @GET("/sync/comments")
    ServerResponse<Comment> getComments(@Query("usn") String usn);

    @POST("/sync/comments")
    void saveComments(@Body List<Comment> rows, Callback<ServerResponse<Comment>> callback);

    @GET("/sync/likes")
    ServerResponse<Like> getLikes(@Query("usn") String usn);

    @POST("/sync/likes")
    void saveLikes(@Body List<Like> rows, Callback<ServerResponse<Like>> callback);

    /**
     * The pull and push of views use ReviewView on both sides, unlike the subject matter views
     * above.
     */
    @GET("/sync/views")
    ServerResponse<ReviewView> getViews(@Query("usn") String usn);

    @POST("/sync/views")
    void saveViews(@Body List<ReviewView> rows, Callback<ServerResponse<ReviewView>> callback);

    @GET("/sync/reviewrequestcategories")
    ServerResponse<CategoryForReviewRequest> getRRCategories(@Query("usn") String usn);

    @POST("/sync/reviewrequestcategories")
    void saveRRCategories(@Body List<CategoryForReviewRequest> rows,
                          Callback<ServerResponse<CategoryForReviewRequest>> callback);

    @GET("/sync/myreviewrequests")
    ServerResponse<ReviewRequest> getMyReviewRequests(@Query("usn") String usn);

    /**
     * Last pair of the sync set; the POST sends the locally changed review requests to the same
     * path that the GET reads.
     */
    @POST("/sync/myreviewrequests")
    void saveMyReviewRequests(@Body List<ReviewRequest> rows, Callback<ServerResponse<ReviewRequest>> callback);
}
