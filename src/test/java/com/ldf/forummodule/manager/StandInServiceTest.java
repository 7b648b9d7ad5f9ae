/*
 * Runs ForumManager and ConnexionManager against the local web service, which is started once for
 * the class. Results are observed through the managers' lists, their connected state and the
 * broadcasts they send. listen() registers a receiver that appends each action it hears to heard;
 * JUnit builds a new instance per test, so each test starts with its own empty list.
 */
package com.ldf.forummodule.manager;

import static com.ldf.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.webservice.WebService;

/** The app's managers against the stand-in web service seeded from stubs/data/webservice.json. */
@RunWith(RobolectricTestRunner.class)
public class StandInServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @BeforeClass
    public static void server() {
        WebService.startForApp();
    }

    private void listen(String... actions) {
        // One receiver covers all the given actions; it is registered as not exported, so only
        // broadcasts from inside the app reach it.
        IntentFilter filter = new IntentFilter();
        for (String a : actions) filter.addAction(a);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void forumListIsTheSeededForumsInOrder() throws Exception {
        // Erasing first keeps forums from a cache or an earlier manager out of the list.
        ForumManager.erase();
        ForumManager manager = ForumManager.getInstance(app);
        manager.launchForumsRequest();
        // The request runs asynchronously, so the test polls for three forums and then checks
        // their order.
        waitFor(() -> manager.getListForums().size() == 3);
        List<String> titles = new ArrayList<>();
        for (Forum f : manager.getListForums()) titles.add(f.getTitre());
        assertEquals(List.of("Pregnancy", "Babies", "Coffee house"), titles);
    }

    @Test
    public void loginGetsTheMemberAndItsSessionOpensFriendsList() throws Exception {
        // The friends result is sent under NOTIF_AMIS_OK with the list config appended to it.
        listen(ConnexionManager.NOTIF_AMIS_OK + ConnexionManager.CONFIG_AMIS_TOUS);
        ConnexionManager manager = ConnexionManager.getInstance(app);
        manager.signIn(new User("alice", "secret1"));
        // Sign-in completes in the background, so isConnected is polled until it is true.
        waitFor(ConnexionManager::isConnected);
        assertEquals("alice@example.org", ConnexionManager.getUser().getEmail());
        manager.launchAmisGetting(ConnexionManager.CONFIG_AMIS_TOUS);
        waitFor(() -> !heard.isEmpty());
        assertEquals("bob", ConnexionManager.getUser().getListeAmis(ConnexionManager.CONFIG_AMIS_TOUS).get(0).getPseudo());
    }

    @Test
    public void wrongPasswordIsAConnectionErrorAndNoSession() throws Exception {
        // Listens for both error and success, so the assert can show that only the error action
        // arrives.
        listen(ConnexionManager.NOTIF_ERROR_CONNEXION, ConnexionManager.NOTIF_CONNEXION);
        ConnexionManager.getInstance(app).signIn(new User("alice", "wrong"));
        waitFor(() -> !heard.isEmpty());
        assertEquals(List.of(ConnexionManager.NOTIF_ERROR_CONNEXION), heard);
        assertFalse(ConnexionManager.isConnected());
    }
}
