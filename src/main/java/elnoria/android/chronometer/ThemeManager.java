/*
 * Maps the stored "theme" preference index to a style resource and writes new indexes;
 * ThemeActivity calls getTheme before creating its views.
 */
package elnoria.android.chronometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ThemeManager {
    public static int getTheme(Context context){
        SharedPreferences prefs = PreferenceManager.
                getDefaultSharedPreferences(context);
        // A missing key yields 0, the first theme.
        int themeIndex = prefs.getInt("theme", 0);

        int resTheme;
        switch (themeIndex) {
            case 0: resTheme = R.style.AppTheme1; break;
            case 1: resTheme = R.style.AppTheme2; break;
            case 2: resTheme = R.style.AppTheme3; break;
            case 3: resTheme = R.style.AppTheme4; break;
            case 4: resTheme = R.style.AppTheme5; break;
            case 5: resTheme = R.style.AppTheme6; break;
            case 6: resTheme = R.style.AppTheme7; break;
            case 7: resTheme = R.style.AppTheme8; break;
            case 8: resTheme = R.style.AppTheme9; break;
            case 9: resTheme = R.style.AppTheme10; break;
            // Any index outside 0 to 9 also falls back to the first theme instead of failing.
            default: resTheme = R.style.AppTheme1;
        }
        return resTheme;
    }

    public static void setTheme(Context context, int theme){
        SharedPreferences settings =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("theme", theme);
        // commit blocks until the value is written, so a following getTheme sees it.
        editor.commit();
    }
}
