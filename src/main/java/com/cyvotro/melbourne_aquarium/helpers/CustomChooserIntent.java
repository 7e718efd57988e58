/*
 * Builds a chooser for an intent that leaves out the handling activities of blacklisted packages,
 * turning each remaining match into an explicit copy of the target.
 */
package com.cyvotro.melbourne_aquarium.helpers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/*
        A chooser for an intent that leaves out the activities of the blacklisted packages.
 */
public class CustomChooserIntent {

    public static Intent createWithBlacklist(PackageManager packageManager, Intent target, String title, List<String> blacklist) {
        List<Intent> intents = new ArrayList<Intent>();
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(target, 0)) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (!blacklist.contains(packageName)) {
                Intent intent = new Intent(target);
                intent.setClassName(packageName, resolveInfo.activityInfo.name);
                intents.add(intent);
            }
        }
        // The first allowed copy becomes the chooser's main intent and the rest go in
        // EXTRA_INITIAL_INTENTS. For example, three matches with one blacklisted give one main
        // intent and one extra. With none allowed, the unfiltered target is used.
        Intent chooser = Intent.createChooser(intents.isEmpty() ? target : intents.remove(0), title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
        return chooser;
    }
}
