/*
 * Installs four packages in Robolectric's package manager, covering launchable or not and system
 * or not. It then calls ShelterService's onBind directly and wraps the binder as IShelterService.
 * getApps answers through a callback, so labels() waits on a future and reduces the result to the
 * app labels. With showAll false the test expects only launchable user apps, sorted by label. With
 * showAll true it expects all three user apps first and the system app last.
 */
package com.telvelia.agent.xinandao.aidl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.telvelia.agent.App;
import com.telvelia.agent.IGetAppsCallback;
import com.telvelia.agent.IShelterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ShelterServiceTest {

    /** An installed app: launchable or not, system or not. */
    private static void install(String packageName, String label, boolean launchable, boolean system) {
        ShadowPackageManager pm = shadowOf(App.getContext().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always set, and FLAG_SYSTEM only for the settings package.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        pm.installPackage(info);
        // A launcher entry is an activity with a MAIN and LAUNCHER filter. Hidden gets none, so it
        // can only appear when showAll is true.
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    private static List<String> labels(IShelterService service, boolean showAll) throws Exception {
        // The callback may arrive on another thread. The future carries its list back, and the
        // 10-second timeout makes a missing callback fail the test instead of hanging it.
        CompletableFuture<List<ApplicationInfoWrapper>> result = new CompletableFuture<>();
        service.getApps(new IGetAppsCallback.Stub() {
            @Override
            public void callback(List<ApplicationInfoWrapper> apps) {
                result.complete(apps);
            }
        }, showAll);
        return result.get(10, TimeUnit.SECONDS).stream().map(ApplicationInfoWrapper::getLabel).collect(Collectors.toList());
    }

    @Test
    public void boundClientGetsLaunchableUserAppsSortedOrEveryApp() throws Exception {
        install("com.example.zebra", "Zebra", true, false);
        install("com.example.apple", "Apple", true, false);
        install("com.example.hidden", "Hidden", false, false);
        install("com.example.settings", "Settings", true, true);
        // onBind is called directly on the created service, with no real binding. asInterface on
        // this local binder returns the service's own stub.
        IBinder binder = Robolectric.buildService(ShelterService.class).create().get()
                .onBind(new Intent(App.getContext(), ShelterService.class));
        IShelterService service = IShelterService.Stub.asInterface(binder);

        // Zebra was installed first yet comes second, so the list is sorted by label. Hidden is
        // left out as not launchable and Settings as a system app.
        assertEquals(List.of("Apple", "Zebra"), labels(service, false));
        List<String> all = labels(service, true);
        // Only the first three entries and the last are checked, so the test holds whatever else
        // appears between them.
        assertEquals(List.of("Apple", "Hidden", "Zebra"), all.subList(0, 3));
        assertEquals("Settings", all.get(all.size() - 1));
    }
}
