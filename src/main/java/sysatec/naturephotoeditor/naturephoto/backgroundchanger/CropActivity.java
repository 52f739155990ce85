package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.app.Activity;

// SKELETON (compile-only, to be replaced)
public class CropActivity extends Activity {
}
