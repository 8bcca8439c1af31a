package com.vallelia.cms;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vallelia.cms.activity.LoginActivity;
import com.vallelia.cms.activity.MainActivity;
import com.vallelia.cms.fragment.RoCollectionListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen's jobs, from the launcher, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppTestBase {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof LoginActivity);
        assertTrue(activity.findViewById(R.id.et_login).isShown());
        assertTrue(activity.findViewById(R.id.et_password).isShown());
        assertTrue(activity.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void roLoginOpensTheCollectionList() throws Exception {
        Activity main = loginAs("RO001", "Ro@12345");
        assertTrue(main instanceof MainActivity);
        waitUntil("the RO collection list", () -> main.getFragmentManager()
                .findFragmentByTag(RoCollectionListFragment.class.getSimpleName()) != null);
    }
}
