/*
 * Runs the main screen: onCreate sets up several WebViews (a tappable HUD background chosen from
 * preferences, a local graph page, an ad view and a hidden search browser), resets shared
 * preference keys and starts two self-restarting CountDownTimers. The preferences file MyPref is
 * the channel to other components, including the services Rec and hot that web() starts.
 * autoScroll polls the browser key to open searches, and updateText mirrors command, un and res
 * into the views. The lifecycle methods write system as an active flag, and custom
 * command/response pairs are kept in a private file that sv writes and filllist reads back. Most
 * public methods take a View and act as click handlers; open() must pass its permission, network
 * and overlay checks before web() runs.
 */
package com.pa.gs.ai;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements TextToSpeech.OnInitListener {
private static final String SD_PATH = "/sdcard/";
    boolean state;
    ScrollView scrollView;
    /**
     * Vertical offset that autoScroll applies to scrollView; it counts up by one per tick and
     * wraps from 400 back to 0.
     */
    int scrollPosition;
    private int version;
    int back;
    private int three;
    /**
     * Created in onCreate with this activity as its init listener.
     */
    private TextToSpeech tts;
    /**
     * Released in onDestroy.
     */
    private MediaPlayer mp = new MediaPlayer();
    /**
     * Kept as fields so onDestroy can cancel them, because both restart themselves from onFinish.
     */
    private CountDownTimer textTimer, scrollTimer;
    private List<String> songs = new ArrayList<String>();
    int i=0;
    /**
     * Text that httimer parses for url and image markers; open() and onCreate reset it to empty.
     */
    private String result;
    /**
     * Becomes 1 once open() has begun loading, after which further open() taps do nothing.
     */
    int openState;
    int newCommandCount;
    /**
     * Each entry has the form command=response #spinnerIndex followed by a newline, and is rebuilt
     * from the private file by filllist.
     */
    ArrayList<String> commands;
    private int cmversion;
    /**
     * Link opened when the ad view is tapped; httimer fills it from result.
     */
    private String url;
    private String body;
    private String rawresult;
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // permitAll turns off StrictMode checks for this thread, so no policy violation is flagged
        // for work such as network or disk access on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
//---defining variables-------------------------------------------------
        commands = new ArrayList<String>();
        // Loads the saved commands first, so a later sv call rewrites the file with the earlier
        // entries plus the new one.
        filllist();
        Handler handler = new Handler();
        // After 16 s, scans the labels of installed packages for the case-sensitive text Google;
        // if none match, the goo view asks the user to install the app.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
           int g=0;

                List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
                for(int i=0;i<packs.size();i++) {
                    PackageInfo p = packs.get(i);
                    // Packages without a versionName are skipped before their label is checked.
                    if (p.versionName == null) {
                        continue;
                    }
                    if(p.applicationInfo.loadLabel(getPackageManager()).toString().contains("Google")){
                                g=1;
                    }
                }

                   if(g==0){
                       TextView t=(TextView)findViewById(R.id.goo);
                       t.setText("Please install Google app");
                   }

            }
        }, 16000);

        final WebView wv=(WebView) findViewById(R.id.browser);
        WebView mtr=(WebView) findViewById(R.id.graph);
        WebView adv=(WebView) findViewById(R.id.adview);

        adv.setVerticalScrollBarEnabled(false);
        adv.setHorizontalScrollBarEnabled(false);
        adv.setBackgroundColor(Color.TRANSPARENT);
        mtr.setVerticalScrollBarEnabled(false);
        mtr.setHorizontalScrollBarEnabled(false);
        mtr.loadUrl("file:///android_asset/b.html");
        mtr.setBackgroundColor(Color.TRANSPARENT);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient());
        // Starts the hidden browser on a weather search; autoScroll later scrolls it and may
        // replace the page with a requested search.
        wv.loadUrl("https://www.google.com/search?q=weather");
        wv.setBackgroundColor(Color.TRANSPARENT);
        TextView tv=(TextView)findViewById(R.id.scro);
        Typeface face=Typeface.createFromAsset(getAssets(),"proggy.ttf");
        tv.setTypeface(face);
        scrollView=(ScrollView)findViewById(R.id.sv);
        scrollPosition=0;

        autoScroll();
        //----------------------------------
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        WebView ww=(WebView)findViewById(R.id.wv);
        ww.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        ww.setVerticalScrollBarEnabled(false);
        ww.setHorizontalScrollBarEnabled(false);

        // hud values 1, 2 and 3 select a.html, c.html and d.html. An unset key defaults to 1, and
        // any other value loads no HUD page.
        if(pref.getInt("hud",1)==1) {
            ww.loadUrl("file:///android_asset/a.html");//background HUD
        }
        if(pref.getInt("hud",1)==2) {
            ww.loadUrl("file:///android_asset/c.html");//background HUD
        }
        if(pref.getInt("hud",1)==3) {
            ww.loadUrl("file:///android_asset/d.html");//background HUD
        }
        ww.setBackgroundColor(Color.TRANSPARENT);//background HUD

        tts=new TextToSpeech(this,this);
        openState=0;
        result="";
        // command, un and res are cleared so updateText starts from blank text, and system 1 marks
        // the screen as active.
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("system",1);
        editor.putString("command","");
        editor.putString("un","");
        editor.putString("res","");
        // star counts launches. When it reaches 1 on the first launch the tutorial shows, and at 3
        // the rating panel shows. after() writes 2, so the next launch reaches 3 again and brings
        // the panel back.
        int st=pref.getInt("star",0); //star request for rating
        st++;
        editor.putInt("star",st);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // size records the screen class. Width 800 gives 1 and width 1200 passes both tests and
        // ends at 2. A width of 700 or less writes nothing, so any earlier stored value stays.
        if(width>700){
            editor.putInt("size",1);
        }
        if(width>1000){
            editor.putInt("size",2);
        }

        editor.apply();

        version=1;
        back=0;

        //----star-----------------------------------
        if((pref.getInt("str",0))==1){  //str = stars submitted
            Button str=(Button)findViewById(R.id.star);
            str.setVisibility(View.INVISIBLE);
        }

        //tapping the HUD cycles through its backgrounds
        ww.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {


                }else if(event.getAction()==MotionEvent.ACTION_UP) {
                    if(three==1){
                    }

                    WebView ww=(WebView)findViewById(R.id.wv);
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();

                    // If the current URL is none of the three pages, nothing is loaded and the
                    // editor is applied with no changes.
                    if(ww.getUrl().equals("file:///android_asset/a.html")) {
                        ww.loadUrl("file:///android_asset/c.html");//background HUD
                        editor.putInt("hud", 2);
                    }else if(ww.getUrl().equals("file:///android_asset/c.html")) {
                        ww.loadUrl("file:///android_asset/d.html");//background HUD
                        editor.putInt("hud", 3);
                    }else if(ww.getUrl().equals("file:///android_asset/d.html")) {
                        ww.loadUrl("file:///android_asset/a.html");//background HUD
                        editor.putInt("hud", 1);

                    }

                        editor.apply();
                }
                return false;
            }
        });

        // Tapping the ad opens url in an external viewer. Any exception from building or starting
        // the intent is swallowed, so a tap before url is set has no visible effect.
        adv.setOnTouchListener(new View.OnTouchListener() {
                                  @Override
                                  public boolean onTouch(View v, MotionEvent event) {
                                      if(event.getAction()==MotionEvent.ACTION_MOVE){
                                      }else if(event.getAction()==MotionEvent.ACTION_UP) {
                                          try{
                                              Intent bi=new Intent(Intent.ACTION_VIEW, Uri.parse(url ));
                                              startActivity(bi);
                                          } catch(Exception e){
                                          }
                                      }
                                      return false;
                                  }
                              });

        //start schedule-------------------------------------------------------
        updateText();  //some text animations
        // Uses the incremented launch count computed above, not a fresh read from preferences.
        if(st==3){                   //rating requesting time
            LinearLayout la = (LinearLayout) findViewById(R.id.rate);
            la.setVisibility(LinearLayout.VISIBLE);
        }
        if(st==1){                  //user guide pop up
            LinearLayout tu=(LinearLayout)findViewById(R.id.tute);
            tu.setVisibility(LinearLayout.VISIBLE);
        }
    }

    /**
     * When the browser is showing, opens its original page URL externally. Otherwise it is
     * revealed through zoom without loading a new page.
     */
    public void browser(View view){
        final WebView wv=(WebView) findViewById(R.id.browser);
        if(wv.getVisibility()==View.VISIBLE){
            String link=wv.getOriginalUrl();
            Intent bi=new Intent(Intent.ACTION_VIEW, Uri.parse(link ));
            startActivity(bi);
        }else {
            zoom("");//zoom in
        }
    }
    public void urlo(View view){

    }
    /**
     * browser() calls this with an empty string to show the current page, and autoScroll calls it
     * with a search URL that is loaded and scrolled to the top first.
     */
    public void zoom(String url){
        if(url!=""){
            WebView wv=(WebView) findViewById(R.id.browser);
            wv.loadUrl(url);
            wv.scrollTo(0,  0);
        }
        final WebView wv=(WebView) findViewById(R.id.browser);
        wv.scrollTo(0,  0);

        final Animation zoom = AnimationUtils.loadAnimation(getBaseContext(), R.anim.zoom);

        final ImageView hud=(ImageView)findViewById(R.id.hud);
        // Only a hidden browser is animated in. It is shown with the hud overlay, the globe icon
        // switches to oib, and a 20 s timer hides both and restores glb. A call while the browser
        // is already visible still loads its URL but does not extend that 20 s window.
        if(wv.getVisibility()!=View.VISIBLE){

            wv.startAnimation(zoom);
            wv.setVisibility(View.VISIBLE);
            hud.startAnimation(zoom);
            hud.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation zoomout= AnimationUtils.loadAnimation(getBaseContext(), R.anim.zoomout);
                    ImageView hud=(ImageView)findViewById(R.id.hud);
                    WebView wv=(WebView) findViewById(R.id.browser);
                    wv.startAnimation(zoomout);
                    wv.setVisibility(View.GONE);
                    hud.startAnimation(zoomout);
                    hud.setVisibility(View.GONE);
                    ImageView im=(ImageView)findViewById(R.id.glb);
                    im.setBackgroundResource(R.drawable.glb);
                }
            }, 20000);
            ImageView im=(ImageView)findViewById(R.id.glb);
            im.setBackgroundResource(R.drawable.oib);

        }
    }
    /**
     * Opens a video link in a new task and swallows any failure to start it. It then stops and
     * hides the how hint that tut() started animating.
     */
    public void youtube(View view){
        String link = "https://www.youtube.com/watch?v=0xpOOMjlJOo";
        Intent h = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        h.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(h);
        }catch(Exception e ){}
        ImageView im=(ImageView)findViewById(R.id.how);

        im.clearAnimation();
        im.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onInit(int initSts) {
    }

    public void autoScroll(){
        // Runs 30 s at 200 ms per tick and restarts itself in onFinish until onDestroy cancels it. The
        // ScrollView moves 1 px per tick and wraps at 400, a full pass of 80 s.
        scrollTimer = new CountDownTimer(30000, 200) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Ticks apply the previous position and then advance it, so the first tick scrolls
                // to 0.
                scrollView.scrollTo(0, scrollPosition);

                scrollPosition++;
                if(scrollPosition==400)
                    scrollPosition=0;

                // The browser moves 5 px per tick and jumps back to the top once its scroll passes
                // 500. On a page tall enough for that, this takes 101 ticks, about 20 s.
                final WebView wv=(WebView) findViewById(R.id.browser);
                wv.scrollTo(0, wv.getScrollY()+5);
                if(wv.getScrollY()>500){
                    wv.scrollTo(0,0);
                }
                //---------------------------------------thread checking address url request--------

                SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                // browser holds a search request written from elsewhere, and the default a means
                // none is pending. A pending value is URL-encoded into a search query (rain today
                // becomes rain+today), shown through zoom, then reset to a so it runs once. If
                // anything throws before the reset, the key is left as it was and the request is
                // retried on the next tick.
                if(!pref.getString("browser","a").equals("a")) {
                    try {
                        String u = "https://www.google.com/search?q="+URLEncoder.encode(pref.getString("browser", "a"), "UTF-8");
                        zoom(u);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("browser", "a");
                        editor.apply();
                    }catch (Exception e){

                    }
                }
            }

            @Override
            public void onFinish() {
                start();
            }
        }.start();
    }  //it will keep on auto scrolling
    /**
     * Expects result to contain url followed by a link and #*, and image followed by an image
     * source and #*. For result urlAAA#*imageBBB#* (18 chars, over 10), url becomes AAA and the ad
     * view loads BBB. Each substring starts at its marker, and the offsets 3 and 5 skip the marker
     * words.
     */
    public void httimer(){
        new CountDownTimer(30000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(result.length()>10) {
                    int ur=result.indexOf("url");
                    url=result.substring(ur);
                    ur=url.indexOf("#*");
                    url=url.substring(3,ur);
                    int ad=result.indexOf("image");
                    String img=result.substring(ad);
                    ad=img.indexOf("#*");
                    img=img.substring(5,ad);
                    result="";
                    final WebView adview= (WebView)findViewById(R.id.adview);
                    adview.loadUrl(img);
                }
                // Cancelling on the first tick stops the timer before onFinish, so each call makes
                // a single parse attempt whether or not result was ready.
                cancel();
            }

            @Override
            public void onFinish() {
                start();
            }
        }.start();
    }
    //-------------------COMMANDS---------------------------------------------_______
    public void change(View view){
        // Opens the edit window prefilled with the command text currently on screen, so only a
        // response needs to be typed.
        EditText resp=(EditText)findViewById(R.id.cd);
        TextView co=(TextView) findViewById(R.id.command);
        LinearLayout la = (LinearLayout) findViewById(R.id.chwindow);
        la.setVisibility(LinearLayout.VISIBLE);
        resp.setText(co.getText().toString());

    }
    public void tut(View view){
        LinearLayout tu=(LinearLayout)findViewById(R.id.tute);
        tu.setVisibility(LinearLayout.INVISIBLE);
        ImageView im=(ImageView)findViewById(R.id.how);
        im.setVisibility(View.VISIBLE);
        Animation fd= AnimationUtils.loadAnimation(getBaseContext(), R.anim.fadeinout);
        im.startAnimation(fd);
    }
    public void cl(View view){
        LinearLayout la = (LinearLayout) findViewById(R.id.chwindow);
        la.setVisibility(LinearLayout.GONE);
    }
    public void  sv(View view){
        try {
            // At most five commands are kept; a sixth is refused with a toast.
            if(commands.size()<5){
                EditText resp=(EditText)findViewById(R.id.rp);
                EditText comand=(EditText)findViewById(R.id.cd);
                Spinner spinn=(Spinner) findViewById(R.id.spinn);

                String response=resp.getText().toString();
                String commandText=comand.getText().toString();
                // Both the command and the response must be non-empty before anything is stored.
                if(response.length()!=0&&commandText.length()!=0){
                    String file="command";
                    int spp=spinn.getSelectedItemPosition();
                    // Example: command hello, response hi there and spinner position 2 give
                    // hello=hi there #2 and a newline.
                    commands.add(commandText+"="+response+" #"+Integer.toString(spp)+"\n");

                    try {
                        // MODE_PRIVATE truncates the file, and the whole list is written again, so
                        // after a successful save the file matches the in-memory list.
                        FileOutputStream streem=openFileOutput(file,MODE_PRIVATE);
                        for(int i = 0; i < commands.size(); i++){
                            streem.write(commands.get(i).getBytes());
                        }
                        streem.close();
                        Toast.makeText(this, "Saved ", Toast.LENGTH_SHORT).show();
                    } catch(Exception e){}
                    // Reloads from the file. If the write above failed, the entry just added drops
                    // out of memory again.
                    filllist();
                    LinearLayout la = (LinearLayout) findViewById(R.id.chwindow);
                    la.setVisibility(LinearLayout.GONE);
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    // fil=1 is a flag for other readers of the preferences that the command file
                    // has been written.
                    editor.putInt("fil",1);
                    editor.apply();
                }else {
                    Toast.makeText(this, "Fields can not be empty", Toast.LENGTH_LONG).show();

            }}else{

            Toast.makeText(this, "cannot add command! Buy Pro to add more than 5", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {

            // Unexpected errors are shown to the user as raw exception text.
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Replaces commands with the file contents. readLine strips line endings, so a newline is
     * added back to match the format sv writes. If the file is missing, as on first run, the
     * exception is swallowed and the list stays empty.
     */
    public void filllist(){
        String file="command";

        commands=new ArrayList<String>();
        try{
            FileInputStream in=openFileInput(file);
            InputStreamReader input= new InputStreamReader(in);
            BufferedReader b=new BufferedReader(input);
            String message;
            while((message=b.readLine())!=null){
                commands.add(message+"\n");

            }
            in.close();
        } catch(Exception e) {

        }

    }
    public void rok(View view){
        RatingBar rb=(RatingBar)findViewById(R.id.bar);
        // Only whole ratings 0–5 match. A half-star such as 3.5 matches no branch and leaves the
        // panel open.
        float rt=rb.getRating();
         // A rating of 4 or 5 opens the store page and hides the panel, while 1 to 3 only shows a
         // toast and hides it.
         if(rt==4||rt==5){
             String link = "https://play.google.com/store/apps/details?id=com.pa.gs.ai";
             Intent bi=new Intent(Intent.ACTION_VIEW, Uri.parse(link ));
             startActivity(bi);

             LinearLayout la = (LinearLayout) findViewById(R.id.rate);
             la.setVisibility(LinearLayout.INVISIBLE);

         }
        if(rt==1||rt==2||rt==3){
            Toast.makeText(getBaseContext(), "Rating submited", Toast.LENGTH_LONG).show();
            LinearLayout la = (LinearLayout) findViewById(R.id.rate);
            la.setVisibility(LinearLayout.INVISIBLE);
        }
        // A zero rating keeps the panel open and prompts again.
        if(rt==0)
            Toast.makeText(getBaseContext(), "please give your rating", Toast.LENGTH_LONG).show();
    }
    public void after(View view){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Writing 2 makes the next launch increment star to 3, which shows the rating panel again.
        editor.putInt("star", 2);
        editor.apply();
        LinearLayout la = (LinearLayout) findViewById(R.id.rate);
        la.setVisibility(LinearLayout.INVISIBLE);
    }
    //bottom menu

    public void shar(View view){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // dlink is not written in this class; the default no stands for a link that has not been
        // stored yet.
        String link=pref.getString("dlink", "no");

        if(link=="no")
            Toast.makeText(this, "Start jarvis at least once to share", Toast.LENGTH_LONG).show();
        else{
        Intent mi = new Intent(Intent.ACTION_SEND);
        mi.setType("text/plain");
        // The stored download link is appended to a fixed message and offered through the system
        // share chooser.
        String sb = "Hi, finally the Jarvis - Artificial Intelligent  came to android . yeah its free. download here " + link;
        mi.putExtra(Intent.EXTRA_TEXT, sb);
        startActivity(Intent.createChooser(mi, "Share Using"));}
    }
    public void star(View view){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        String link=pref.getString("dlink", "no");

        if(link=="no")
            Toast.makeText(this, "Start jarvis at least once to rate", Toast.LENGTH_LONG).show();
        else{
            try{
            Intent bi=new Intent(Intent.ACTION_VIEW, Uri.parse(link ));
            startActivity(bi);
            SharedPreferences.Editor editor = pref.edit();
            // str is recorded only after startActivity returns without throwing.
            editor.putInt("str", 1);
            editor.apply();
            }catch (Exception e){
            }}
    }
    /**
     * Shows a dialog built from the share layout, and its sok button simply dismisses it.
     */
    public void adremove(View view){
        final Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.share);
        dialog.setTitle("Remove ad");

        Button okay=(Button)dialog.findViewById(R.id.sok);

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without doing anything; other items fall through to the
        // default handling.
        return item.getItemId() == R.id.action_settings ? true : super.onOptionsItemSelected(item);
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void open(View view){

        int PERMISSION_ALL = 1;

        String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO};
        // On API 23 and later, if any of the four permissions is missing, all are requested and
        // nothing else happens, so the user taps again after granting. On API 22 and lower the
        // request is skipped even when a check fails.
        if(!hasPermissions(this, PERMISSIONS) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
                Toast.makeText(getBaseContext(), "Allow all permissions", Toast.LENGTH_LONG).show();
        }else{
            // Once loading has begun, repeated taps are ignored.
            if(openState==1){
            }else{
                //---move animations----------------------------------------------
                final Runnable r = new Runnable() {
                    public void run() {
                        TextView co=(TextView) findViewById(R.id.co);
                        TextView an=(TextView) findViewById(R.id.an);
                        TextView re=(TextView) findViewById(R.id.re);

                        Animation ani1= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
                        Animation ani2= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.move2);
                        Animation ani3= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.move3);
                        co.setVisibility(View.VISIBLE);an.setVisibility(View.VISIBLE);re.setVisibility(View.VISIBLE);
                        co.startAnimation(ani1); an.startAnimation(ani2);re.startAnimation(ani3);
                    }
                };
                Handler mHandler = new Handler();
                // The runnable is posted to this thread's queue, so the labels animate after the
                // current click handler returns.
                mHandler.post(r);
                //------------------------------------------------------------
                ConnectivityManager cmanager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo nfo=cmanager.getActiveNetworkInfo();
                // Without an active connection the user only gets a toast, and openState stays 0
                // so a later tap can retry.
                if(nfo!=null && nfo.isConnected()){
                    Button bt=(Button) findViewById(R.id.op);
                    try {
                        result = "";
                    }catch(Exception e){}
                    Animation ani= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotatebutton);
                    TextView la = (TextView) findViewById(R.id.label);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On API 23 and later the overlay permission is also needed. Without it
                        // the user goes to the system settings screen (request code 1234) and must
                        // tap again afterwards, since openState is still 0.
                        if (!Settings.canDrawOverlays(this)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 1234);
                        }else{
                            bt.startAnimation(ani);
                            la.setText("LOADING");
                            bt.setBackgroundResource(R.drawable.butroll);
                            bt.setText("");
                            // Each web() call queues its own delayed start, 3 s later, of the
                            // services and of the button reset.
                            web();
                            openState=1;
                            web();
                        }
                    }else{
                        bt.startAnimation(ani);
                        la.setText("LOADING");
                        bt.setBackgroundResource(R.drawable.butroll);
                        bt.setText("");
                        web();
                        openState=1;
                        web();
                    }


                } else{
                    Toast.makeText(this, "connect to network and try again", Toast.LENGTH_LONG).show();
                }

            }
        }
    }
    /**
     * A null context or array counts as granted. Otherwise checking stops at the first permission
     * that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void mok(View view){
            TimePicker tp=(TimePicker)findViewById(R.id.tp);
            Button op=(Button)findViewById(R.id.op);
            op.setVisibility(View.VISIBLE);
            SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
        try{
            // The picker reports hour in the range 0 to 23 whatever its display mode. The toast
            // prints the parts unpadded, so 7:05 shows as 7:5.
            int hour  = tp.getCurrentHour();
            editor.putInt("hour",hour);
            int minute = tp.getCurrentMinute();
            editor.putInt("min",minute);
            editor.apply();
            Toast.makeText(getBaseContext(), "Alarm " +Integer.toString(hour)+ ":"+Integer.toString(minute) , Toast.LENGTH_LONG).show();

        }catch(Exception e){
            Toast.makeText(getBaseContext(), "can not set alarm", Toast.LENGTH_SHORT).show();
        }

            // The picker panel is hidden whether or not saving worked; op was made visible again
            // above.
            LinearLayout tim=(LinearLayout)findViewById(R.id.timel);
            tim.setVisibility(View.GONE);
    }

    public void can(View view){
        Button op=(Button)findViewById(R.id.op);
        op.setVisibility(View.VISIBLE);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        LinearLayout tim=(LinearLayout)findViewById(R.id.timel);
        tim.setVisibility(View.GONE);
        // 70 is a value no picker minute can take, and it stands for a cancelled alarm.
        editor.putInt("min",70);

        editor.apply();

        Toast.makeText(getBaseContext(), "Alarm canceled", Toast.LENGTH_LONG).show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void alrm(View view){
            Button op=(Button)findViewById(R.id.op);
            op.setVisibility(View.GONE);
            LinearLayout tim=(LinearLayout)findViewById(R.id.timel);
            tim.setVisibility(View.VISIBLE);
    }
    public void settings(View view){
        Intent setting=new Intent(this,MainActivity2Activity.class);
        startActivity(setting);
    }
    /**
     * 1 starts the Rec service, and any other value stops it.
     */
    public void startstop(int i){

        Intent in = new Intent(this,Rec.class);
        if(i==1)
            startService(in);
        else stopService(in);
    }
    public void command(View view){
        Intent com1=new Intent(this,MainActivity22Activity.class);
        startActivity(com1);
    }
    public void urlopen(View view) {
}
/**
 * Opens a store page in an external viewer.
 */
public void pay(View view){

    String link = "https://play.google.com/store/apps/details?id=com.pa.gs.aipro";
    Intent bi=new Intent(Intent.ACTION_VIEW, Uri.parse(link ));
    startActivity(bi);

}
    /**
     * After 3 s, starts Rec, and hot when beep is true or unset. It then hides the open button and
     * clears the LOADING label that open() set.
     */
    public void web(){

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {



                SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                startService(new Intent(MainActivity.this, Rec.class));
                if(pref.getBoolean("beep",true))
                    startService(new Intent(MainActivity.this, hot.class));
                Button bt=(Button) findViewById(R.id.op);
                bt.clearAnimation();
                bt.setVisibility(View.INVISIBLE);
                TextView la = (TextView) findViewById(R.id.label);
                la.setText("");//loading

            }
        }, 3000);
    }

    public void updateText(){

        // Every second, mirrors command, un and res from preferences into the views, and restarts
        // itself after 30 s until onDestroy cancels it.
        textTimer = new CountDownTimer(30000, 1000) {  //text update on screen
            @Override
            public void onTick(long millisUntilFinished) {

                SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                String command=pref.getString("command","");
                String un=pref.getString("un","");
                String res=pref.getString("res", "");
            //update UI
                TextView com1=(TextView)findViewById(R.id.command);
                TextView u=(TextView)findViewById(R.id.un);
                TextView re=(TextView)findViewById(R.id.response);
                Animation anim1 = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade);
                Button ch=(Button)findViewById(R.id.chang);

                // Each view is refreshed from the preference copy, with a fade played before the
                // new text is set.
                if(com1.getText()!=command){
                    com1.startAnimation(anim1);
                    com1.setText(command);}
                if(u.getText()!=un){
                    u.startAnimation(anim1);
                    u.setText(un); }
                if(re.getText()!=res){
                    re.startAnimation(anim1);
                    re.setText(res);
                }
                // The change button appears once any command text shows and is not hidden again
                // here.
                if(com1.getText().toString().length()>0){
                    ch.setVisibility(View.VISIBLE);
                }

                // Red marks a command that has no response yet, and blue one that has a response.
                if(re.getText().toString().equals("")){
                     ch.setBackgroundResource(R.drawable.changred);
                }else {
                    ch.setBackgroundResource(R.drawable.changblue);
                }


                //-------------- some little animations ------------------------------

                if(com1.getText().toString().length() > 0) {
                    TextView co=(TextView) findViewById(R.id.co);
                    TextView an=(TextView) findViewById(R.id.an);
                    TextView ree=(TextView) findViewById(R.id.re);
                    if(co.getVisibility()!=View.VISIBLE){

                        Button op=(Button)findViewById(R.id.op);
                        op.setVisibility(View.GONE);

                        Animation ani1= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.move);
                        Animation ani2= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.move2);
                        Animation ani3= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.move3);

                        co.setVisibility(View.VISIBLE);an.setVisibility(View.VISIBLE);ree.setVisibility(View.VISIBLE);
                        co.startAnimation(ani1); an.startAnimation(ani2);ree.startAnimation(ani3);
                    }
                }
                //----------------------------------------------------------------------
            }

            @Override
            public void onFinish() {
                start();
            }
        }.start();

    }//schedules ui update
    @Override
    public void onResume() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // system 1 tells other readers of the preferences that this screen is active.
        editor.putInt("system", 1);
        editor.apply();
        super.onResume();

    }
    @Override
    protected void onPause() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref",MODE_PRIVATE );
        SharedPreferences.Editor editor = pref.edit();
        // Written before super.onPause so the flag is stored as the screen leaves the foreground.
        editor.putInt("system", 0);//0==inactive
        editor.apply();
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref",MODE_PRIVATE );
        SharedPreferences.Editor editor = pref.edit();
       // The values 2 and 22 are left as they are, and any other value is reset to 0.
       if(pref.getInt("system",0)!=22 && pref.getInt("system",0)!=2)
        editor.putInt("system", 0);

        editor.apply();
        // Both timers restart themselves, so without these cancels they would keep running against
        // this destroyed activity's views.
        textTimer.cancel();
        scrollTimer.cancel();
        mp.release();
        super.onDestroy();
    }
}
