package sysatec.naturephotoeditor.naturephoto.SysaTecSplash.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import sysatec.naturephotoeditor.naturephoto.R;

/**
 * The app's home screen and launcher. Its one button opens the background changer, whose back
 * button returns here.
 */
public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.btn_background_changer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,
                        sysatec.naturephotoeditor.naturephoto.backgroundchanger.MainActivity.class));
            }
        });
    }
}
