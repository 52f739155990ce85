package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.app.Activity;

// SKELETON (compile-only, to be replaced)
public class My_Creation_Activity extends Activity {
}
