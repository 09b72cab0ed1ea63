/*
 * Runs the settings screen where the user saves the text to announce and picks language, phone
 * mode and speech rate. The text is kept under key "text" in the private "SET" preferences, and
 * the three choices go through HotsappHelper as enum values whose ordinals match spinner
 * positions. The test button builds a TextToSpeech engine. Its onInit callback turns the stored
 * language and rate into a locale and a speed through lazily cached int tables, speaks the saved
 * text, then releases the engine when the utterance is done. The engine field is shared by every
 * path that stops it: spinner changes, utterance completion, back navigation and destruction. Back
 * navigation shows a preloaded interstitial ad if one is ready, and BackScreen closes the screen.
 */
package com.telveren.whatspeaker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telveren.whatspeaker.HotsappHelper.language;
import com.telveren.whatspeaker.HotsappHelper.phonemode;
import com.telveren.whatspeaker.HotsappHelper.speeachrate;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings({ "deprecation", "unused" })
public class SettingActivity extends AppCompatActivity implements OnInitListener 
{
    // Lookup tables indexed by enum ordinal that hold the case numbers onInit switches on. They
    // are static, so they are built once and shared by every instance in the process.
    private static int[] lang_array;
    private static int[] mode_array;
    private static int[] speech_rate_array;

    AudioManager audioManager;
	Vibrator vibrator;
	
	Button btn_test,btn_set,btn_start,btn_stop;
	Spinner   langSpinner,modeSpinner,rateSpinner;
	EditText editSpeak;
	
	ActionBar actionBar;
	TextView txt_actionTitle;
	Animation push_animation;
	TextToSpeech textToSpeech;
	TextView txtSpeeach;
	SharedPreferences sharedPreferences;
	// speech holds the text the test button speaks. It is refreshed at startup and each time a new
	// text is set.
	String headerText,tickerText,whatsNotify,speech;
	AdView admob_banner_view;
	AdRequest banner_adRequest;
	InterstitialAd admob_interstitial;
	AdRequest interstial_adRequest;
	
	@SuppressWarnings("static-access")
      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStatusBarGradiant(this);
            setContentView(R.layout.activity_setting);
            
            push_animation=AnimationUtils.loadAnimation(SettingActivity.this, R.anim.button_push);
            setUpActionBar();
            LoadAd();
            
            // The "SET" file is private to the app. Its "text" key is the announcement text that
            // is displayed, edited here and spoken by the test.
            sharedPreferences=getSharedPreferences("SET", MODE_PRIVATE);
            
                  txtSpeeach=(TextView)findViewById(R.id.txtSpeak);
                  btn_set=(Button)findViewById(R.id.btn_set);
                  btn_start=(Button)findViewById(R.id.btn_start); 
                  btn_stop=(Button)findViewById(R.id.btn_stop);
                  btn_test=(Button)findViewById(R.id.btn_test);
                  
                  editSpeak=(EditText)findViewById(R.id.edtSpeak);
                  langSpinner=(Spinner)findViewById(R.id.langSp);
                  modeSpinner=(Spinner)findViewById(R.id.modeSp);
                  rateSpinner=(Spinner)findViewById(R.id.rateSp);
                
                  // Until a text has been set, the label and the spoken text fall back to built-in
                  // defaults.
                  txtSpeeach.setText(sharedPreferences.getString("text", " Announcer  for WhatsAp"));
                  speech =sharedPreferences.getString("text", "Announcer  for WhatsAp ");
                  
                // DataAdapter fills each spinner from a string array resource. The item order must
                // match the declaration order of the matching enum, because positions are turned
                // into enum constants by values()[position].
                langSpinner.setAdapter(new DataAdapter(SettingActivity.this, getResources().getStringArray(R.array.listlang)));
                modeSpinner.setAdapter(new DataAdapter(SettingActivity.this, getResources().getStringArray(R.array.mode)));
                rateSpinner.setAdapter(new DataAdapter(SettingActivity.this, getResources().getStringArray(R.array.rate)));

                  // Restores each spinner to the saved choice by the enum ordinal. This works only
                  // while spinner positions and ordinals line up.
                  langSpinner.setSelection(HotsappHelper.getInstance(getApplicationContext()).langs(getApplicationContext()).ordinal());
                  modeSpinner.setSelection(HotsappHelper.getInstance(getApplicationContext()).modes(getApplicationContext()).ordinal());
                  rateSpinner.setSelection(HotsappHelper.getInstance(getApplicationContext()).speechrate(getApplicationContext()).ordinal());

                // Set button
                btn_set.setOnClickListener(new View.OnClickListener() 
               {
                      @Override
                      public void onClick(View v) 
                      {	
                    	  v.startAnimation(push_animation);

                              // commit writes synchronously, so the reads just below see the new
                              // value. An empty field saves an empty string, and the test then
                              // speaks nothing.
                              SharedPreferences.Editor editor = sharedPreferences.edit();
                              editor.putString("text", editSpeak.getText().toString());
                              editor.commit();
                              txtSpeeach.setText(sharedPreferences.getString("text", ""));
                              // Rereads the value just committed, so headerText is used only if
                              // the key is somehow missing.
                              speech= getSharedPreferences("SET", MODE_PRIVATE).getString("text", headerText);
                              editSpeak.setText("");
                              Toast.makeText(getApplicationContext(), " Set Success", Toast.LENGTH_SHORT).show();
                       
                        }
                  });

                // Start Button
                  btn_start.setOnClickListener(new View.OnClickListener() 
                  {
                        @Override
                        public void onClick(View v) 
                        {
                        	v.startAnimation(push_animation);
                                  // Clears the DataSet.startEnable flag. It then opens the system
                                  // screen where notification-listener access is granted or
                                  // revoked. Start and Stop behave the same, and the user makes
                                  // the actual choice there.
                                  if (DataSet.startEnable == true) 
                                  {
                                  DataSet.startEnable = false;
                                  }
                                  startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                        }
                  });

             // Stop Button
	             btn_stop.setOnClickListener(new View.OnClickListener()
	             {

	                  @Override
	                  public void onClick(View v) 
	                  {
	                	  v.startAnimation(push_animation);
	                              if (DataSet.startEnable == true) 
	                              {
	                                    DataSet.startEnable = false;
	                              }
	                              startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
	                  
	                  }
	             });
            
                  // Android also calls onItemSelected for the initial selection, so this writes
                  // the current value back once on startup. Each call stores the choice, snaps the
                  // spinner to what was stored, and stops any speech in progress. The field keeps
                  // pointing to the shut-down engine until speechTest replaces it.
                  langSpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
                  {
					@Override
					public void onItemSelected(AdapterView<?> parent,
                          View view, int position, long id) 
                  {
                        // A position past the last enum constant would throw
                        // ArrayIndexOutOfBoundsException, so the resource array must not have more
                        // items than the enum.
                        HotsappHelper.getInstance(getApplicationContext()).lang(getApplicationContext(),language.values()[position]);
                        langSpinner.setSelection(HotsappHelper.getInstance(getApplicationContext()).langs(getApplicationContext()).ordinal());
                       
                             if (textToSpeech != null) 
                             {
                                  textToSpeech.stop();
                                  textToSpeech.shutdown();
                             }
                  }

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
                  });
                  
                  modeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Stores the phone mode the same way as the language. The mode is not read
						// back anywhere on this screen except to restore the spinner.
						HotsappHelper.getInstance(getApplicationContext()).phonemode(getApplicationContext(),phonemode.values()[position]);
						modeSpinner.setSelection(HotsappHelper.getInstance(getApplicationContext()).modes(getApplicationContext()).ordinal());  
			             if (textToSpeech != null) 
	                     {
	                          textToSpeech.stop();
	                          textToSpeech.shutdown();
	                     }
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
                  });
            
                  rateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
                  {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) 
					{
						 // Stores the speech rate. onInit reads it back at each test, so a change
						 // takes effect on the next test press.
						 HotsappHelper.getInstance(getApplicationContext()).rate(getApplicationContext(),speeachrate.values()[position]);
						 rateSpinner.setSelection(HotsappHelper.getInstance(getApplicationContext()).speechrate(getApplicationContext()).ordinal());
					              
             if (textToSpeech != null) 
             {
                 textToSpeech.stop();
                 textToSpeech.shutdown();
             }
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
                  });
                  // Test Button
                  btn_test.setOnClickListener(new View.OnClickListener()
                  {

                        @Override
                        public void onClick(View v) 
                        {
                        	v.startAnimation(push_animation);
                              speechTest();
                        }
                  });

                  // Checks whether this app is an enabled notification listener; the result is unused
                  ContentResolver contentResolver = getContentResolver();
                  // The key "enabled_notification_listeners" holds a colon-separated list of
                  // component names that currently have notification access.
                  String enabledNotificationListeners = Settings.Secure.getString(
                              contentResolver, "enabled_notification_listeners");
                  String packageName = getApplicationContext().getPackageName();
                  if (enabledNotificationListeners != null) 
                  {
                	  enabledNotificationListeners.contains(packageName);
                  }

      }

      // Test Method
      protected void speechTest() 
      {
            // Each press creates a new engine, after releasing the one from an earlier press.
            // Speaking happens later, in onInit, once the engine reports that it is ready.
            if (textToSpeech != null) 
            {
                  textToSpeech.shutdown();
            }
            // The constructor returns at once and binds to the engine in the background. This
            // activity is the listener, so onInit runs later with the result.
            textToSpeech = new TextToSpeech(this, this);
      }
      
      // On Lollipop and newer, lets the window draw behind a transparent status bar and sets
      // Teal_Green1 as the window background, so that color shows through the bar. On older
      // versions the window is left unchanged.
      public static void setStatusBarGradiant(Activity activity) 
      {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
        {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.color.Teal_Green1);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          window.setStatusBarColor(activity.getResources().getColor(R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }
      @SuppressWarnings("deprecation")
      private void setUpActionBar() 
      {
         // The toolbar's own TextView shows "Settings", and the built-in action bar title is
         // hidden so the text does not appear twice.
         Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar_actionbar);
         txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
         txt_actionTitle.setText("Settings");
          
         setSupportActionBar(toolbar);
         actionBar = getSupportActionBar();
         actionBar.setDisplayShowTitleEnabled(false);
         actionBar.setDisplayHomeAsUpEnabled(false);
      }
	
     @Override
      protected void onResume() 
     {
            super.onResume();

            // Each time the screen returns to the foreground, stores "false" under the visibility
            // key whenever HotsappHelper.matchString reports no match for the firstTime key.
            if(!HotsappHelper.matchString(SettingActivity.this, HotsappHelper.firstTime))
            {
                  HotsappHelper.putString(SettingActivity.this, HotsappHelper.visibility,"false");
                  
            }
      }

	// Builds the table once and caches it even if built only partly. NoSuchFieldError is caught in
	// case a listed constant is missing from the enum at runtime. Any constant not listed keeps
	// the value 0, which matches no case in onInit, so the engine keeps its default language.
	// Example: FRANCE maps to 3, and onInit's case 3 selects Locale.FRANCE.
	static int []mLanguageSet(){
		if (lang_array != null){
            return lang_array;
	}
		int [] lang_language_array = new int[language.values().length];
		try{
			lang_language_array[language.CHINA.ordinal()] = 6;
			lang_language_array[language.FRANCE.ordinal()] = 3;
			lang_language_array[language.GERMANY.ordinal()] = 4;
			lang_language_array[language.JAPAN.ordinal()] = 5;
			lang_language_array[language.UK.ordinal()] = 2;
			lang_language_array[language.US.ordinal()] = 1;
		} catch (NoSuchFieldError e){
	        e.printStackTrace();
	    }
		lang_array = lang_language_array;
		return lang_language_array;
	}

	// Same lazy pattern for phone modes: NORMAL gives 1, SILANT gives 2 and VIBRATE gives 3.
	static int []mModeSet(){
		if (mode_array != null){
	        return mode_array;
		}else{
		    int[] phone_mode_array = new int[phonemode.values().length];
		    try{
		        phone_mode_array[phonemode.NORMAL.ordinal()] = 1;
		        phone_mode_array[phonemode.SILANT.ordinal()] = 2;
		        phone_mode_array[phonemode.VIBRATE.ordinal()] = 3;
		    } catch (NoSuchFieldError e){
		        e.printStackTrace();
		    }
		    mode_array = phone_mode_array;
		    return phone_mode_array;
		}
	}
	
	// Maps each rate to a case in onInit, ordered from slowest to fastest: VERY_SLOW 1 gives 0.1f,
	// SLOW 2 gives 0.5f, NORMAL 3 gives 1f, FAST 4 gives 1.5f and VERY_FAST 5 gives 2.0f.
	static int []mRateSet(){
		if (speech_rate_array != null){
	        return speech_rate_array;
		}
		int[] rate_array = new int[speeachrate.values().length];
		    try{
		    	rate_array[speeachrate.FAST.ordinal()] = 4;
		    	rate_array[speeachrate.NORMAL.ordinal()] = 3;
		    	rate_array[speeachrate.SLOW.ordinal()] = 2;
		    	rate_array[speeachrate.VERY_FAST.ordinal()] = 5;
		    	rate_array[speeachrate.VERY_SLOW.ordinal()] = 1;
		    } catch (NoSuchFieldError e){
		        e.printStackTrace();
		    }
		    speech_rate_array = rate_array;
		    return rate_array;
		}
	@Override
	public void onInit(int status) {
        // Only a failed initialization is skipped. In that case nothing is spoken, and the engine
        // stays in the field until the next shutdown.
        if (status != TextToSpeech.ERROR) 
        {
              // Uses two lookups: stored language, then its ordinal, then its table code, then a
              // Locale. For example, UK maps to 2 and then to Locale.UK. setLanguage's result is
              // ignored, so an unsupported locale still speaks with whatever the engine falls back
              // to.
              switch (mLanguageSet()[HotsappHelper.getInstance(getApplicationContext()).langs(getApplicationContext()).ordinal()]) {
              case 1:
                    textToSpeech.setLanguage(Locale.US);
                    break;
              case 2:
                    textToSpeech.setLanguage(Locale.UK);
                    break;
              case 3:
                    textToSpeech.setLanguage(Locale.FRANCE);
                    break;
              case 4:
                    textToSpeech.setLanguage(Locale.GERMANY);
                    break;
              case 5:
                    textToSpeech.setLanguage(Locale.JAPAN);
                    break;
              case 6:
                    textToSpeech.setLanguage(Locale.CHINA);
                    break;
              }
              // Speech rate is a multiplier of the engine's normal speed. For example, a stored
              // SLOW maps to code 2 and then to 0.5f, which is half speed.
              switch (mRateSet()[HotsappHelper.getInstance(getApplicationContext()).speechrate(getApplicationContext()).ordinal()]) {
              case 1:
                    textToSpeech.setSpeechRate(0.1f);
                    break;
              case 2:
                    textToSpeech.setSpeechRate(0.5f);
                    break;
              case 3:
                    textToSpeech.setSpeechRate(1f);
                    break;
              case 4:
                    textToSpeech.setSpeechRate(1.5f);
                    break;
              case 5:
                    textToSpeech.setSpeechRate(2.0f);
                    break;
              }
              textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() 
              {

                    @Override
                    public void onStart(String utteranceId) 
                    {
                    }

                    @Override
                    public void onError(String utteranceId) 
                    {
                    }

                    @Override
                    public void onDone(String utteranceId) 
                    {
                          // Releases the engine once the test utterance finishes, so a finished
                          // test leaves no engine bound. onError does nothing, so after an error
                          // the engine is released only by the next test, a spinner change, back
                          // navigation or destroy.
                          if (textToSpeech != null) 
                          {
                                textToSpeech.stop();
                                textToSpeech.shutdown();
                          }
                    }
              });
              // The utterance id makes the engine report progress, so onDone above runs.
              HashMap<String, String> params = new HashMap<String, String>();
              params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "test");
              // QUEUE_FLUSH drops anything still queued on this engine before speaking the saved
              // text.
              textToSpeech.speak(speech, TextToSpeech.QUEUE_FLUSH, params);
        }
		
	}
	@Override
	public void onDestroy() 
	{
	        super.onDestroy();
	        // Releases the engine on every kind of destruction, including paths that skip
	        // BackScreen.
	        if (textToSpeech != null) 
	        {
	              textToSpeech.stop();
	              textToSpeech.shutdown();
	        }
	}

	
	 private void LoadAd() 
	 {
		 // The banner loads as soon as the screen is created. The interstitial is requested now as
		 // well, so it may be ready by the time the user presses back.
		 admob_banner_view = (AdView) findViewById(R.id.banner_ad);
		 banner_adRequest = new AdRequest.Builder().build();
		 admob_banner_view.loadAd(banner_adRequest);
			// Display Admob InterstitialAd
			admob_interstitial = new InterstitialAd(this);
			// The interstitial ad unit id is read from ArtDSHelper.
			admob_interstitial.setAdUnitId(ArtDSHelper.admob_interstial_ad_unit);
			
			 admob_interstitial.setAdListener(new AdListener() {
				public void onAdLoaded() {
					
				}
				public void onAdFailedToLoad(int errorCode) {
					
				}
				// Closing the interstitial is the moment the screen is finally left, through
				// BackScreen.
				public void onAdClosed() {
					super.onAdClosed();
					BackScreen();
					
				}
			});
			AdRequest adRequest1 = new AdRequest.Builder().build();
			admob_interstitial.loadAd(adRequest1); 
	 }
	 @Override
	 public void onBackPressed()
	 {
		 super.onBackPressed();
		 // Calls the normal back handling first and then the ad or exit path.
		 ShowInterstitialAd();
	 }
	 // Chooses the exit path. A loaded ad is shown, and its close callback calls BackScreen. A
	 // missing ad or one that is not loaded, including one that failed to load, exits directly.
	 private void ShowInterstitialAd()
		{
			if(admob_interstitial!=null)
			{
				if(admob_interstitial.isLoaded()){
					
					admob_interstitial.show();
					
				}
				else{
					 
					BackScreen();
				}
			}
			else
			{
				BackScreen();
			}
		}
	 // Stops and releases any engine before finishing, so no speech continues after the screen
	 // closes.
	 protected void BackScreen()
	{
		 if (textToSpeech != null) 
		 {
             textToSpeech.stop();
             textToSpeech.shutdown();
		 }
		 finish();
		
	}
}
