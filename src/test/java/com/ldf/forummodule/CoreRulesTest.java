/*
 * Checks rules of the forum module under Robolectric without a server. These cover forum lists
 * written to the cache and read back by a new ForumManager, category colours derived from forum
 * data, the empty flagged-topics list, sign-out of a cached user, and relative comment dates.
 */
package com.ldf.forummodule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;

import com.ldf.conf.Constant;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.Comment;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.CacheManager;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.ForumManager;
import com.ldf.forummodule.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The rules the forum parsers, caches and session rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void forumsCacheSeedsTheNextManagerUntilEmptied() throws Exception {
        // Keys are single-quoted, which org.json accepts; the second forum gives its colour as the
        // text 'null' and the third omits it, and both must fall back to the same value, -1703846.
        ForumManager.getInstance(app).saveCacheForums(new JSONObject("{'resources':["
                + "{'id':'7','id_forum':7,'name':'Pregnancy','color':'#3366cc'},{'id':'9','id_forum':9,'name':'Toddlers','color':'null'},"
                + "{'id':'11','id_forum':11,'name':'Teens'}]}"));
        // Erasing the singleton makes the next getInstance load the forums from the cache saved
        // above.
        ForumManager.erase();
        List<Forum> forums = new ArrayList<>(ForumManager.getInstance(app).getListForums());
        assertEquals("Pregnancy", forums.get(0).getTitre());
        assertEquals(Color.parseColor("#3366cc"), forums.get(0).getColor());
        assertEquals("Toddlers", forums.get(1).getTitre());
        assertEquals(-1703846, forums.get(1).getColor());
        assertEquals(-1703846, forums.get(2).getColor());

        // viderCache clears that cache, so the list comes back empty.
        ForumManager.getInstance(app).viderCache();
        assertTrue(ForumManager.getInstance(app).getListForums().isEmpty());
    }

    @Test
    public void categoryColoursComeFromForumColourAndNameOnly() throws Exception {
        String json = "{'resources':[{'id':'1','name':'Baby','links':{}},{'id':'2','name':'Sleep','links':{}}]}";
        List<Integer> colours = new ArrayList<>();
        // Two fresh forums parse the same JSON so that the runs can be compared.
        for (int i = 0; i < 2; i++) {
            Forum forum = new Forum(0, new JSONObject("{'id':'7','id_forum':7,'name':'Pregnancy','color':'#3366cc'}"));
            forum.updateFromJSONForum(app, new JSONObject(json));
            for (Categorie c : forum.getListCategories())
                colours.add(c.getColor());
        }
        assertNotEquals(0, (int) colours.get(0));
        assertNotEquals(colours.get(0), colours.get(1));
        // Elements 0-1 come from the first run and 2-3 from the second; equal sublists show that
        // the colours stay stable across instances.
        assertEquals(colours.subList(0, 2), colours.subList(2, 4));

        // After the palette is set from a category colour, LIGHT returns that colour and MAIN
        // returns a non-zero one.
        ColorManager.setPalette(app, colours.get(0));
        assertEquals((int) colours.get(0), ColorManager.getColor(ColorManager.LIGHT, app));
        assertNotEquals(0, ColorManager.getColor(ColorManager.MAIN, app));
    }

    @Test
    public void categoryOpenedFromALinkHasNoFlaggedTopicsYet() {
        // A Categorie built only from ids must give an empty list, not null, for a flag it holds
        // no data for.
        assertTrue(new Categorie("1", new Forum("7")).getListSujetsDrapeaux("favorites").isEmpty());
    }

    @Test
    public void signOutForgetsTheCachedSessionAndTellsTheApp() {
        String password = Utils.getHash("secret1".getBytes(), Constant.HASH_TYPE);
        assertEquals("secret1", password);
        // Writes a User into the cache under the key User; the manager from getInstance is then
        // expected to expose it as its user cache.
        CacheManager.createCacheObject(new User("alice", password), "/Android/data/com.netmums.chat", "User");
        ConnexionManager manager = ConnexionManager.getInstance(app);
        assertEquals("secret1", manager.getUserCache().getMdp());

        // Sign-out must clear the cached user, drop the connected state and send NOTIF_DECONNEXION
        // as the first recorded broadcast.
        manager.signOut();
        assertNull(manager.getUserCache());
        assertFalse(ConnexionManager.isConnected());
        assertEquals(ConnexionManager.NOTIF_DECONNEXION, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void commentDatesReadRelativeToNow() throws Exception {
        Calendar now = Calendar.getInstance();
        // 5 * 60000 = 300000 ms before now, formatted with kk (hours 1-24) as the creation date.
        String recent = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(now.getTimeInMillis() - 5 * 60000);
        JSONObject json = new JSONObject("{'links':{'author':{'title':'bob'}}}");
        assertEquals("5 minutes ago", new Comment(json.put("creation_date", recent)).getDateString(app, now));
        // put changes and returns the same JSONObject, so this Comment reads the overwritten date;
        // an old date is shown with its year.
        assertTrue(new Comment(json.put("creation_date", "2019-03-04 10:00:00")).getDateString(app, now).contains("2019"));
    }
}
