/*
 * Home screen that starts the image-import flows and gates them behind storage and camera
 * permissions. A camera capture or gallery pick goes to CropActivity, and the cropped result goes
 * on to EraserActivity; other buttons open the paste, video and saved-creation screens. Each step
 * stores the current image in the public static selectedImageUri and also passes it as intent
 * data. On API 23 and above, onCreate, the settings return and the permission callback each
 * re-check all three permissions and show either the permission dialog or the tutorial dialog. The
 * camera output file lives in a DCIM temp folder that onDestroy empties.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import sysatec.naturephotoeditor.naturephoto.SysaTecSplash.Activity.SplashScreen;
import sysatec.naturephotoeditor.naturephoto.R;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainActivity extends Activity {

    /**
     * Public and static so other screens can reach it; nothing in this class assigns it.
     */
    public static Bitmap bitmap;

    /**
     * Holds the latest image URI: a gallery pick, the camera temp file, a crop result or the
     * tutorial's fixed resource. Each import step overwrites it just before launching the next
     * screen.
     */
    public static Uri selectedImageUri;
    /**
     * Camera output file. It is null until onCameraButtonClick runs, is saved in
     * onSaveInstanceState and is restored in onCreate so that a camera result after recreation can
     * still find it.
     */
    private File tempFile = null;
    /**
     * Request codes passed to startActivityForResult (906, 907, 5 and 101) must differ from each
     * other, because onActivityResult branches on them alone.
     */
    private static final int SELECT_PICTURE_FROM_CAMERA = 906;
    private static final int SELECT_PICTURE_FROM_GALLERY = 907;
    private static final int IMAGE_CROP = 5;
    private static final int REQUEST_PERMISSION = 101;
    private static final int RECEIVE_PURCHASE_CODE = 906+1000;
    Typeface ttf;
    /**
     * Set in onCreate to the device-default dialog theme on ICS and later; checkTutorial picks its
     * theme again instead of reading this field.
     */
    int style = android.R.style.Theme_Dialog;
    String mCurrentPhotoPath;
    /**
     * False until the permission dialog is first shown. From the second showing on, the dialog
     * adds a settings button. It is not saved in the instance state, so it resets when the
     * activity is recreated.
     */
    private boolean permissionDialogShownBefore = false;
    /**
     * Runtime permission requests come back through onRequestPermissionsResult, not
     * onActivityResult, so this code lives on a separate channel from the codes above.
     */
    private static final int PERMISSIONS_REQUEST = 922;
    private static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    /**
     * Loaded in onCreate from the preference key "needForTut", which defaults to true when absent,
     * so the tutorial shows unless that key holds false.
     */
    private boolean isTutOpen = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file is restored before anything else, so a camera result delivered to a recreated
        // instance reads the same file that onCameraButtonClick created.
        if (savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }
        setContentView(R.layout.activity_main1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        isTutOpen = sharedpreferences.getBoolean("needForTut",true);
        ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
        TextView cutPhoto = (TextView) findViewById(R.id.txt_cutphoto);
        cutPhoto.setTypeface(ttf);
        TextView pastePhoto = (TextView) findViewById(R.id.txt_pastephoto);
        pastePhoto.setTypeface(ttf);

        String htmlString = getResources().getString(R.string.privacypolicy);
        SpannableString spanString = new SpannableString(htmlString);
        spanString.setSpan(new UnderlineSpan(), 0, htmlString.length(), 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            style = android.R.style.Theme_DeviceDefault_Dialog;
        } else {
            style = android.R.style.Theme_Dialog;
        }

        // Entry animations for three buttons, 2000 ms each; repeat(0) plays each one once.
        YoYo.with(Techniques.FlipInX)
                .duration(2000)
                .repeat(0)
                .playOn(findViewById(R.id.cam));

        YoYo.with(Techniques.FlipInX)
                .duration(2000)
                .repeat(0)
                .playOn(findViewById(R.id.gal));

        YoYo.with(Techniques.FlipInX)
                .duration(2000)
                .repeat(0)
                .playOn(findViewById(R.id.btn_mypic));

        ((ImageView) findViewById(R.id.cam)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.StandUp)
                        .duration(1000)
                        .repeat(0)
                        .playOn(findViewById(R.id.cam));

                // The 500 ms delay lets roughly half of the 1000 ms StandUp animation play before
                // the camera intent starts.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onCameraButtonClick();
                    }
                }, 500);
            }
        });

        ((ImageView) findViewById(R.id.gal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.StandUp)
                        .duration(1000)
                        .repeat(0)
                        .playOn(findViewById(R.id.gal));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onGalleryButtonClick();
                    }
                }, 500);
            }
        });

        ((ImageView) findViewById(R.id.btn_video)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.StandUp)
                        .duration(1000)
                        .repeat(0)
                        .playOn(findViewById(R.id.btn_video));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onVideoButtonClick();
                    }
                }, 500);
            }
        });

        // This button opens AddBackgroundActivity at once, with no animation or delay, and marks
        // the launch with the boolean extra "fromMain".
        findViewById(R.id.btn_paste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AddBackgroundActivity.class);
                intent.putExtra("fromMain",true);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_mypic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.StandUp)
                        .duration(1000)
                        .repeat(0)
                        .playOn(findViewById(R.id.btn_mypic));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, My_Creation_Activity.class);
                        startActivity(intent);
                    }
                }, 500);
            }
        });

        // On API 23 and above, missing READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE or CAMERA
        // shows the permission dialog, and the tutorial waits until all three are granted. Below
        // API 23 runtime grants do not apply, so the tutorial check runs directly.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && ((checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(CAMERA) != PackageManager.PERMISSION_GRANTED)))
        {
            permissionDialog();
        }
        else
        {
            checkTutorial();
        }
    }

    /**
     * Display Dialog For Tutorial
     */
    private void checkTutorial() {
        // Shown only while isTutOpen is true. The dialog reuses the unsaved_work layout with its
        // title and message replaced. The yes button is hidden and the no button is relabelled OK,
        // so OK is the only action.
        if (isTutOpen) {
            final Dialog dialog = new Dialog(MainActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.style.Theme_DeviceDefault_Dialog : android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.unsaved_work);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            TextView txt = (TextView) dialog.findViewById(R.id.alertTitle);
            TextView txt2 = (TextView) dialog.findViewById(R.id.txt2);
            txt.setText(getResources().getString(R.string.tut_title));
            txt2.setText(getResources().getString(R.string.tut_msg));
            txt.setTypeface(ttf);
            txt2.setTypeface(ttf);
            Button button = (Button) dialog.findViewById(R.id.btn_no);
            button.setText(getResources().getString(R.string.ok));
            button.setTypeface(ttf);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // A fixed android.resource URI in this package is set on the shared field and
                    // as intent data, the same way the post-crop branch hands an image to
                    // EraserActivity.
                    selectedImageUri = Uri.parse("android.resource://sysatec.naturephotoeditor.naturephoto.backgroundchanger/2131099840");
                    Intent intent = new Intent(MainActivity.this, EraserActivity.class);
                    intent.setData(selectedImageUri);
                    startActivity(intent);
                    SplashScreen.showAdmobInterstitial();

                }
            });
            Button button2 = (Button) dialog.findViewById(R.id.btn_yes);
            button2.setVisibility(View.GONE);
            lp.dimAmount = 0.7f;
            // The window animation is set before show(). The copied layout params (full width, 0.7
            // dim) are applied after show(), along with FLAG_DIM_BEHIND so that the dim takes
            // effect.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this instance; its output file is read again after a restart.
        outState.putSerializable("tempFile", tempFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK runs the import branches. The permission branch below sits outside this
        // check, so it runs whatever result the settings screen returns.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE_FROM_GALLERY) {
                try {
                    // If the picker returns a null Intent, data.getData() throws
                    // NullPointerException, which the catch turns into the import-error toast.
                    selectedImageUri = data.getData();
                    Intent intent = new Intent(MainActivity.this, CropActivity.class);
                    intent.setData(selectedImageUri);
                    startActivityForResult(intent, IMAGE_CROP);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }

            // With EXTRA_OUTPUT set, the camera writes into tempFile and returns no image in the
            // intent, so the file is read here instead of data. tempFile is set by
            // onCameraButtonClick and kept across a restart; if it is null, Uri.fromFile throws and
            // the import error toast is shown.
            if (requestCode == SELECT_PICTURE_FROM_CAMERA )
            {
                try
                {
                    selectedImageUri =Uri.fromFile(tempFile);

                    Intent intent=new Intent(MainActivity.this,CropActivity.class);
                    intent.setData(selectedImageUri);
                    startActivityForResult(intent,IMAGE_CROP);
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }

            // The URI returned by CropActivity becomes the shared image. EraserActivity is started
            // first, then the interstitial is requested.
            if (requestCode == IMAGE_CROP) {
                try {
                    selectedImageUri = data.getData();
                    Intent intent = new Intent(MainActivity.this, EraserActivity.class);
                    intent.setData(selectedImageUri);
                    startActivity(intent);
                    SplashScreen.showAdmobInterstitial();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Returning from the app settings screen re-checks all three permissions. The dialog comes
        // back while any is missing; otherwise the tutorial check runs.
        if(requestCode==REQUEST_PERMISSION)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if ((checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                    permissionDialog();
                }
                else
                {
                    checkTutorial();
                }
            }
            else
            {
                checkTutorial();
            }
        }
    }

    /**
     * Creates DCIM/Nature Photo Editor/.temp/temp.jpg and exposes it through FileProvider as the
     * capture target. Every capture reuses that one name, so a new photo replaces the previous
     * one. The result arrives with SELECT_PICTURE_FROM_CAMERA and is read back from tempFile.
     */
    public void onCameraButtonClick() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // onDestroy rebuilds this same directory path to clean it, so the two must stay identical.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Nature Photo Editor/" + ".temp");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        tempFile = new File(dir, "temp.jpg");

        try {
            // createNewFile returns false when temp.jpg already exists, and that case is allowed
            // because the camera overwrites it. An IOException is only logged.
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (tempFile != null) {
            // The authority is the package name plus ".provider". getUriForFile throws
            // IllegalArgumentException unless a FileProvider with that authority covers this path.
            Uri cameraImageUri = FileProvider.getUriForFile(getApplicationContext(),getApplicationContext().getPackageName() + ".provider",tempFile);
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Each activity that can handle the capture intent gets explicit read/write access to
            // the URI, in addition to the grant flags added to the intent below.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, cameraImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(cameraIntent, SELECT_PICTURE_FROM_CAMERA);
        }
    }

    /**
     * Builds a name prefix such as "JPEG_<yyyyMMdd>_140509_" for a 14:05:09 capture.
     * createTempFile appends unique digits and ".jpg" inside DCIM/Camera, and the path is recorded
     * with a "file:" prefix in mCurrentPhotoPath.
     */
    private File createImageFile() throws IOException
    {
        String timeStamp=new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName="JPEG_"+timeStamp+"_";
        File storageDir=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"Camera");
        File  image=File.createTempFile(imageFileName,".jpg",storageDir);
        mCurrentPhotoPath="file:"+image.getAbsolutePath();
        return image;
    }

    /**
     * Opens a chooser over ACTION_PICK for any image type. The pick returns with
     * SELECT_PICTURE_FROM_GALLERY and continues to the crop step.
     */
    public void onGalleryButtonClick() {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(i, getResources().getString(R.string.select_picture)), SELECT_PICTURE_FROM_GALLERY);
    }

    public void onVideoButtonClick() {
        Intent i = new Intent(MainActivity.this, GetAllVideos.class);
        startActivity(i);
    }

    /**
     * Back opens the splash package's MainActivity and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(MainActivity.this, sysatec.naturephotoeditor.naturephoto.SysaTecSplash.Activity.MainActivity.class));
        finish();
    }

    /**
     * Clears the camera temp folder before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Nature Photo Editor/" + ".temp");
        deleteTemp(dir);
        super.onDestroy();
    }

    /**
     * Deletes only plain files directly inside the directory; subdirectories are left alone.
     * listFiles() can return null, and the null check guards that case.
     */
    private void deleteTemp(File tempDir) {
        if (tempDir.isDirectory()) {
            File fList[] = tempDir.listFiles();
            if (fList != null && fList.length > 0) {
                for (int i = 0; i < fList.length; i++) {
                    if (!fList[i].isDirectory()) {
                        fList[i].delete();
                    }

                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must tap OK. OK requests all three permissions
     * on API 23 and above and then dismisses. The settings button, when shown, opens this app's
     * details page with REQUEST_PERMISSION, and onActivityResult handles the return.
     */
    private void permissionDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);

        dialog.setContentView(R.layout.permissionsdialog);
        dialog.setTitle(getResources().getString(R.string.permission));
        dialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Button button = (Button) dialog.findViewById(R.id.ok);
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA}, PERMISSIONS_REQUEST);
                }

                dialog.dismiss();
            }
        });

        // The first showing only sets the flag. After a denial, the next showing offers the
        // settings route as well.
        if (permissionDialogShownBefore)
        {
            Button button2 = (Button) dialog.findViewById(R.id.settings);
            button2.setVisibility(View.VISIBLE);
            button2.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, REQUEST_PERMISSION);
                    dialog.dismiss();
                }
            });
        } else {
            permissionDialogShownBefore=true;
        }

        lp.dimAmount = 0.7f;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Both branches re-check all three permissions instead of trusting grantResults[0], which
        // covers only READ_EXTERNAL_STORAGE, the first one requested. For example, if storage is
        // granted and camera denied, grantResults[0] reads as granted, but the CAMERA check fails,
        // so the dialog reappears, now with the settings button.
        switch (requestCode)
        {
            case PERMISSIONS_REQUEST:
                // grantResults can be empty when the request is interrupted, and the length check
                // sends that case to the re-check branch.
                if (grantResults.length > 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED)
                {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && ((checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(CAMERA) != PackageManager.PERMISSION_GRANTED)))
                    {
                        permissionDialog();
                    }
                    else
                    {
                        checkTutorial();
                    }
                }
                else
                {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && ((checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(CAMERA) != PackageManager.PERMISSION_GRANTED)))
                    {
                        permissionDialog();
                    }
                    else
                    {
                        checkTutorial();
                    }
                }
        }
    }

    /**
     * Only forwards to the superclass; resuming does not re-check permissions.
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }
}
