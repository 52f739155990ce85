package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.content.Context;
import android.view.View;

// SKELETON (compile-only, to be replaced)
public class ShaderView extends View {
	public ShaderView(Context context) { super(context); }
}
