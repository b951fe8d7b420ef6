package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.StandIn;
import com.ralvenia.spotlight.jalise.models.Caller;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.LoginResponse;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The stand-in backend, reached through the app's own server interface. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    /**
     * Rebuilt in setUp, so no test sees an interface created before its own newProcess call.
     */
    private ServerFunctionality service;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
        // Created after newProcess so it uses the state of the new process.
        service = CommonStuff.startServerInterface();
    }

    @Test
    public void createUserStoresTheUserAndHandsOutAToken() throws Exception {
        User user = new User();
        user.id = "u-42";
        user.name = "Ada Obi";
        StandIn.Answer<LoginResponse> answer = new StandIn.Answer<>();
        // The answer is passed as the callback, and its get() below returns the LoginResponse the
        // backend delivered.
        service.createUser(user, answer);
        LoginResponse response = answer.get();
        assertFalse(response.getToken().isEmpty());
        assertEquals("Ada Obi", response.getUser().name);
        // Passing "0" asks for users from the start, so the user just created must be among them.
        assertEquals("Ada Obi", service.getUsers("0").getReturnedData().stream()
                .filter(u -> "u-42".equals(u.id)).findFirst().get().name);
    }

    @Test
    public void syncHandsOutOnlyRowsNewerThanTheGivenNumber() throws Exception {
        ServerResponse<Category> categories = service.getCategories("0");
        // Asking from "0" returns the backend's starting categories, of which at least ten are
        // expected.
        assertTrue(categories.getReturnedData().size() >= 10);
        // The usn is taken before saving, so the query from it can show only the bakery.
        long usn = service.getSubjectMatters("0").getUsn();

        SubjectMatter shop = subjectMatter("sm-1", "Corner Bakery", "+2348012345678");
        StandIn.Answer<ServerResponse<SubjectMatter>> saved = new StandIn.Answer<>();
        service.saveSubjectMatters(Collections.singletonList(shop), saved);
        // Waiting for the save before querying ensures the new row is already stored.
        saved.get();
        ServerResponse<SubjectMatter> newer = service.getSubjectMatters(String.valueOf(usn));
        assertEquals(1, newer.getReturnedData().size());
        assertEquals("Corner Bakery", newer.getReturnedData().get(0).getSubjectmattername());
        // The number is exclusive: with the returned usn as the start, the next query finds no
        // rows.
        assertTrue(newer.getUsn() > usn);
        assertEquals(0, service.getSubjectMatters(String.valueOf(newer.getUsn())).getReturnedData().size());
    }

    @Test
    public void lookupFindsAKnownNumberAndAnswersNothingForAnUnknownOne() throws Exception {
        SubjectMatter plumber = subjectMatter("sm-2", "Quick Plumbing", "+2348098765432");
        StandIn.Answer<ServerResponse<SubjectMatter>> saved = new StandIn.Answer<>();
        service.saveSubjectMatters(Collections.singletonList(plumber), saved);
        saved.get();
        StandIn.Answer<ServerResponse<PhoneNumber>> number = new StandIn.Answer<>();
        // Numbers are saved by a separate call, and lookup finds the subject matter through this
        // stored number.
        service.saveSubjectMattersNumber(plumber.getPhoneNumberList(), number);
        number.get();

        StandIn.Answer<Caller> known = new StandIn.Answer<>();
        // The stored number is "+2348098765432"; asking with spaces still matches, so lookup
        // compares the numbers without their spacing.
        service.lookup("+234 809 876 5432", known);
        assertEquals("Quick Plumbing", known.get().getSubjectmattername());

        StandIn.Answer<Caller> unknown = new StandIn.Answer<>();
        service.lookup("+15550000000", unknown);
        // An unknown number delivers null rather than an error.
        assertNull(unknown.get());
    }

    /**
     * Builds a subject matter with one phone number whose id is the subject matter id plus "-n"
     * and which points back to it; for example, "sm-2" gets number "sm-2-n".
     */
    static SubjectMatter subjectMatter(String id, String name, String number) {
        SubjectMatter sm = new SubjectMatter();
        sm.setUniqueID(id);
        sm.setSubjectmattername(name);
        PhoneNumber phone = new PhoneNumber();
        phone.setUniqueID(id + "-n");
        phone.setSubject_matter_uniqueid(id);
        phone.setTelephonenumber(number);
        sm.setPhoneNumberList(Collections.singletonList(phone));
        return sm;
    }
}
