/*
 * Hosts the flowchart view (a Maze) and wires eight toggle buttons, touch dragging, private file
 * storage and Google Mobile Ads around it. onCreate reads the saved chart text into
 * mazeview.content, falling back to an example string, then calls initial_all(). The buttons edit
 * that text, reset the pan and restore the earlier text, change the width and height ratios, show
 * a rewarded video, show the manual, or export the picture. Text goes through saveFile and
 * loadFile, and a second private file holds a date that decides whether a cover button over the
 * banner stays visible. Exporting calls mazeview.save_paint() before this class's save_paint(),
 * which writes mazeview.vBitmap to the public Downloads folder.
 */
package com.elsalin.flowchart;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements GestureDetector.OnGestureListener{
    /**
     * Created in onCreate with this activity as its listener; every listener callback below
     * returns false or does nothing, and dragging is handled directly in onTouchEvent.
     */
    GestureDetector detector;
    /**
     * Last touch position seen by onTouchEvent, updated on every event so each ACTION_MOVE adds
     * only the distance since the previous event.
     */
    private float previousX, previousY;
    Maze mazeview;
    /**
     * Sent with the storage permission request and compared again in onRequestPermissionsResult to
     * continue the export.
     */
    int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 123;
    /**
     * Shared by all eight toggle buttons registered in onCreate; every case first unchecks the
     * button, so each one behaves as a plain push button.
     */
    private View.OnClickListener button_handler = new View.OnClickListener(){
        public void onClick(View v){
            final ToggleButton btn = findViewById(v.getId());
            switch (v.getId())
            {
                case R.id.toggleButton1000:
                    btn.setChecked(false);
                    // Opens an editor prefilled with the current chart text; the hint shows three
                    // sample lines when the field is empty.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getResources().getString(R.string.edit));
                    builder.setMessage(getResources().getString(R.string.content));
                    // Use an EditText view to get user input.
                    LinearLayout ll=new LinearLayout(MainActivity.this);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    final EditText input = new EditText(MainActivity.this);
                    input.setText(mazeview.content);
                    input.setSingleLine(false);
                    input.setHint("1->2, 3:node1\n2->3:node2\n3->4:node3");
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    final Button done_button = new Button(MainActivity.this);
                    done_button.setText(getResources().getString(R.string.done));

                    ll.addView(done_button);
                    ll.addView(input);
                    builder.setView(ll);

                    // The dialog is created before the listener is attached so the done button can
                    // dismiss it; the builder has no positive button, so only done applies the
                    // text.
                    final AlertDialog dialog = builder.create();
                    done_button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Keeps the text from before this edit so toggleButton1001 can bring
                            // it back.
                            mazeview.last_content = mazeview.content;
                            String value = input.getText().toString();
                            // A failed save is only logged, so the view still switches to the new
                            // text even when it was not stored and will not come back on the next
                            // start.
                            try{
                                saveFile("流程圖.txt",value);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            mazeview.content = value;
                            mazeview.initial_all();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                case R.id.toggleButton1001:
                    btn.setChecked(false);
                    mazeview.shift_x = 0;
                    mazeview.shift_y = 0;
                    // An empty last_content, as before any edit, keeps the current text, so the
                    // button then only resets the pan. last_content is not changed here, so
                    // pressing again restores the same text.
                    mazeview.content = mazeview.last_content.equals("")?mazeview.content:mazeview.last_content;
                    mazeview.initial_all();
                    break;
                // Three buttons share this action; the video shows only if it has finished
                // loading, otherwise the press does nothing.
                case R.id.toggleButton1002:
                    btn.setChecked(false);
                    showRewardedVideoAd();
                    break;
                case R.id.toggleButton1003:
                    btn.setChecked(false);
                    showRewardedVideoAd();
                    break;
                case R.id.toggleButton1004:
                    btn.setChecked(false);
                    showRewardedVideoAd();
                    break;
                case R.id.toggleButton1005:
                    btn.setChecked(false);
                    // Export needs write access; without it only the request is made, and the
                    // export runs in onRequestPermissionsResult once access is granted.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                    }
                    else{
                        // The view's own save_paint() runs before the activity's, which then
                        // compresses mazeview.vBitmap into a file.
                        mazeview.save_paint();
                        save_paint();
                    }
                    break;
                case R.id.toggleButton1006:
                    btn.setChecked(false);

                    // The manual and the letter text are joined by a divider line, and Linkify
                    // turns the web addresses, emails and phone numbers found in them into link
                    // spans.
                    SpannableString s = new SpannableString("\n"+getResources().getString(R.string.manual)
                            +"\n\n----------------------------------------\n\n"+getResources().getString(R.string.letter));
                    Linkify.addLinks(s, Linkify.ALL);

                    final AlertDialog d = new AlertDialog.Builder(MainActivity.this)
                            .setTitle(getResources().getString(R.string.readme))
                            .setPositiveButton(android.R.string.yes, null)
                            .setMessage(s)
                            .create();
                    d.show();
                    ((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case R.id.toggleButton1007:
                    btn.setChecked(false);
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                    builder1.setTitle(getResources().getString(R.string.setting));
                    // Use an EditText view to get user input.
                    LinearLayout ll1=new LinearLayout(MainActivity.this);
                    ll1.setOrientation(LinearLayout.VERTICAL);
                    final EditText w_input = new EditText(MainActivity.this);
                    // The hints show the current ratios, but the fields start empty, so both
                    // numbers must be typed each time.
                    w_input.setHint(mazeview.w_ratio+"");
                    w_input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    final EditText h_input = new EditText(MainActivity.this);
                    h_input.setHint(mazeview.h_ratio+"");
                    h_input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    final Button done_button1 = new Button(MainActivity.this);
                    done_button1.setText(getResources().getString(R.string.done));

                    ll1.addView(w_input);
                    ll1.addView(h_input);
                    ll1.addView(done_button1);
                    builder1.setView(ll1);

                    final AlertDialog dialog1 = builder1.create();
                    done_button1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String value_w = w_input.getText().toString().trim();
                            String value_h = h_input.getText().toString().trim();
                            // An empty field returns without dismissing, leaving the dialog open
                            // and the ratios unchanged.
                            if (value_w.equals("")||value_h.equals(""))
                                return;
                            else{
                                int w, h;
                                // A number too long for an int also keeps the dialog open.
                                try {
                                    w = Integer.parseInt(value_w);
                                    h = Integer.parseInt(value_h);
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                // Ratios below 1 also return before initial_all() and before
                                // dismissing, and leave the stored ratios unchanged.
                                if (w<1||h<1)
                                    return;
                                mazeview.w_ratio = w;
                                mazeview.h_ratio = h;
                            }
                            // Reached only when both fields parsed as integers of at least 1; for
                            // example 3 and 4 store w_ratio 3 and h_ratio 4 and the toast ends in
                            // 3:4.
                            mazeview.initial_all();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.sel)+mazeview.w_ratio+":"+mazeview.h_ratio, Toast.LENGTH_SHORT).show();
                            dialog1.dismiss();
                        }
                    });
                    dialog1.show();
                    break;
            }
        }
    };
    /**
     * Reads the date stored in dates.txt and returns true once the current time is past the start
     * of that day. A missing file leaves the string empty, which fails to parse and also gives
     * true, so only a stored day still ahead gives false. After onAdLeftApplication stores
     * tomorrow's date, this returns false until tomorrow begins. The pattern must match the one
     * used when writing.
     */
    public boolean ad_can_click() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
        Date now = new Date(System.currentTimeMillis());
        String date = "";
        try{
            date = loadFile("dates.txt");
        }catch (IOException e){
            e.printStackTrace();
        }
        try {
            Date clickable_from = formatter.parse(date);
            if(now.after(clickable_from)){
                return true;
            }
        }
        catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }
    /**
     * Set by loadRewardedVideoAd at the end of onCreate; showRewardedVideoAd reads it, so the
     * buttons that call it rely on onCreate having finished.
     */
    private RewardedVideoAd AdMobrewardedVideoAd;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_main);
        // Fixes the screen to portrait and lets the window pan instead of resizing when the
        // keyboard opens over the edit dialogs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // adp is a button laid over the banner; it is sized to the banner and left visible while
        // ad_can_click() is false, covering the ad.
        final Button adp = findViewById(R.id.adProtect);
        final AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Enforce a minimum ad height once the layout is done
                if(mAdView.getHeight()<100){
                    // Runs on every layout pass, raising any banner height under 100 pixels to 100
                    // through its layout params.
                    ViewGroup.LayoutParams params = mAdView.getLayoutParams();
                    params.height=100;
                    mAdView.setLayoutParams(params);
                }
            }
        });
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                ViewGroup.LayoutParams params = adp.getLayoutParams();
                // Matching the cover to the banner's current size lets it cover the whole ad; it
                // is hidden first and shown again only while the stored date is still ahead.
                params.width=mAdView.getWidth();
                params.height=mAdView.getHeight();
                adp.setLayoutParams(params);
                adp.setVisibility(View.GONE);
                if (!ad_can_click()){
                    adp.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                adp.setVisibility(View.VISIBLE);
                // Stores tomorrow's date in the same yyyy_MM_dd pattern ad_can_click parses, so
                // the cover stays up until that day begins; a failed save is only logged.
                Calendar c = Calendar.getInstance();
                //文件儲存天數
                c.add(Calendar.DATE,1);
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy_MM_dd");
                try{
                    saveFile("dates.txt",sdf.format(c.getTime()));
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Looks up toggleButton1000 to toggleButton1007 by resource name, attaches the shared
        // handler, and gives each the same setup: visible, with empty text for both states and
        // size zero.
        for (int i = 1000; i < 1008; i++) {
            final ToggleButton toggle_btn = findViewById(getResources().getIdentifier("toggleButton"+i, "id",getPackageName()));
            toggle_btn.setOnClickListener(button_handler);
            switch (i)
            {
                case 1000:
                    toggle_btn.setVisibility(View.VISIBLE);
                    toggle_btn.setText("");
                    // The on and off texts take the just-cleared text, so toggling cannot bring a
                    // label back.
                    toggle_btn.setTextOn(toggle_btn.getText());
                    toggle_btn.setTextOff(toggle_btn.getText());
                    toggle_btn.setTextSize(0);
                    break;
                case 1001:
                    toggle_btn.setVisibility(View.VISIBLE);
                    toggle_btn.setText("");
                    toggle_btn.setTextOn(toggle_btn.getText());
                    toggle_btn.setTextOff(toggle_btn.getText());
                    toggle_btn.setTextSize(0);
                    break;
                case 1002:
                    toggle_btn.setVisibility(View.VISIBLE);
                    toggle_btn.setText("");
                    toggle_btn.setTextOn(toggle_btn.getText());
                    toggle_btn.setTextOff(toggle_btn.getText());
                    toggle_btn.setTextSize(0);
                    break;
                case 1003:
                    toggle_btn.setVisibility(View.VISIBLE);
                    toggle_btn.setText("");
                    toggle_btn.setTextOn(toggle_btn.getText());
                    toggle_btn.setTextOff(toggle_btn.getText());
                    toggle_btn.setTextSize(0);
                    break;
                case 1004:
                    toggle_btn.setVisibility(View.VISIBLE);
                    toggle_btn.setText("");
                    toggle_btn.setTextOn(toggle_btn.getText());
                    toggle_btn.setTextOff(toggle_btn.getText());
                    toggle_btn.setTextSize(0);
                    break;
                case 1005:
                    toggle_btn.setVisibility(View.VISIBLE);
                    toggle_btn.setText("");
                    toggle_btn.setTextOn(toggle_btn.getText());
                    toggle_btn.setTextOff(toggle_btn.getText());
                    toggle_btn.setTextSize(0);
                    break;
                case 1006:
                    toggle_btn.setVisibility(View.VISIBLE);
                    toggle_btn.setText("");
                    toggle_btn.setTextOn(toggle_btn.getText());
                    toggle_btn.setTextOff(toggle_btn.getText());
                    toggle_btn.setTextSize(0);
                    break;
                case 1007:
                    toggle_btn.setVisibility(View.VISIBLE);
                    toggle_btn.setText("");
                    toggle_btn.setTextOn(toggle_btn.getText());
                    toggle_btn.setTextOff(toggle_btn.getText());
                    toggle_btn.setTextSize(0);
                    break;
            }
        }
        // A missing or unreadable chart file falls back to the example text; initial_all() runs
        // only after content is set.
        mazeview = findViewById(R.id.maze);
        try{
            mazeview.content = loadFile("流程圖.txt");
        }catch (IOException e) {
            mazeview.content = getResources().getString(R.string.example);
            e.printStackTrace();
        }
        mazeview.initial_all();

        detector = new GestureDetector(this,this);

        // The SDK is initialized before the rewarded video is requested.
        MobileAds.initialize(this);
        loadRewardedVideoAd();
    }
    /**
     * Gets the rewarded video instance, attaches a listener whose callbacks all do nothing, and
     * starts loading, so rewards and load failures have no effect in this class.
     */
    void loadRewardedVideoAd(){
        AdMobrewardedVideoAd =
                MobileAds.getRewardedVideoAdInstance(this);
        AdMobrewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        AdMobrewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build());
    }

    /**
     * Shows the video only after loading has finished; a press before that, or after a failed
     * load, does nothing.
     */
    public void showRewardedVideoAd() {
        if(AdMobrewardedVideoAd.isLoaded())
            AdMobrewardedVideoAd.show();
    }


    /**
     * Pans the chart by adding each move's delta to shift_x and shift_y; a move from x 100 to x
     * 130 adds 30. The previous position is stored on every action, including the first touch, so
     * a new drag starts from its own touch point instead of jumping from where the last drag
     * ended.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        float me_x=me.getX(), me_y = me.getY();
        switch (me.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mazeview.shift_x += me_x - previousX;
                mazeview.shift_y += me_y - previousY;
                mazeview.postInvalidate();
                break;
        }
        previousX = me_x;
        previousY = me_y;
        return true;
    }

    /**
     * These listener callbacks do nothing; returning false reports each gesture as not consumed.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        return false;
    }
    /**
     * Continues the export from toggleButton1005 once the user answers; an empty result or a
     * denial shows the access toast instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // An empty result means the request was cancelled
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.access), Toast.LENGTH_SHORT).show();
            } else {
                mazeview.save_paint();
                save_paint();
            }
        }
    }
    /**
     * Only calls through to the superclass; the chart text is not put in the bundle, and onCreate
     * reads it from the file again.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Overwrites the named private file with data encoded in the platform default charset. close
     * runs in finally even when write throws, and every exception goes to the caller.
     */
    public void saveFile(String saveFileName,String data) throws Exception{
        FileOutputStream fileOutputStream=openFileOutput(saveFileName, Context.MODE_PRIVATE);
        try {
            fileOutputStream.write(data.getBytes());
        } finally {
            fileOutputStream.close();
        }
    }
    /**
     * Reads the whole private file in 1024-byte chunks and decodes it once with the default
     * charset, matching saveFile. A missing file throws FileNotFoundException, an IOException that
     * callers catch, and an empty file returns an empty string.
     */
    public String loadFile(String loadFileName) throws IOException {
        FileInputStream fileInputStream = openFileInput(loadFileName);
        byte[] buffer=new byte[1024];
        // Collect all bytes first so multi-byte characters are not split at buffer boundaries
        ByteArrayOutputStream data=new ByteArrayOutputStream();
        int len;
        while ((len = fileInputStream.read(buffer))>0){
            data.write(buffer,0,len);
        }
        fileInputStream.close();
        return data.toString();
    }

    /**
     * Writes mazeview.vBitmap as a PNG named by Maze.getTimeName() into the public Downloads
     * folder, then tells the media scanner about it both by broadcast and through
     * MediaScannerConnection so the image is listed by other apps. Any failure, such as a null
     * bitmap or a denied write, is caught and reported with the unsaved toast.
     */
    public void save_paint()
    {
        try {
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File mypath=new File(directory, Maze.getTimeName()+".png");

            FileOutputStream fos = new FileOutputStream(mypath);

            try {
                // PNG is lossless, so the quality argument 100 is ignored.
                mazeview.vBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // The toast names the folder, not the file name.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.save)+directory.toString(), Toast.LENGTH_SHORT).show();
            Uri contentUri = Uri.fromFile(mypath);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            sendBroadcast(mediaScanIntent);
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[] { mypath.toString() }, new String[]{"image/png"},
                    null);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.unsaved), Toast.LENGTH_SHORT).show();
        }
    }
}
