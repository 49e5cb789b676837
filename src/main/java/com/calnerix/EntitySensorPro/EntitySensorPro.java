/*
 * Runs the main screen of a magnetic-field sensing app. It registers a magnetic-field sensor
 * listener, switches between stopped and monitoring states, records readings to a CSV log with
 * optional audio, camera stills and Google Drive upload, and applies stored preferences and
 * purchased feature flags. Control runs through a few toggles that call each other:
 * toggleRecording starts monitoring when needed, stopping monitoring stops recording, and
 * toggleAudioRecording starts recording because audio start and stop rows go into the CSV log.
 * refreshPurchases sets the paid mode flags that loadSettings then reads, so after the settings
 * screen returns they run in that order. A runtime permission request ends the current call, and
 * onRequestPermissionsResult repeats the action once access is granted.
 */
package com.calnerix.EntitySensorPro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.Date;
import java.util.Objects;

import org.acra.ACRA;

public class EntitySensorPro extends Activity {

    private final int defaultSensorType = 7;
    private final int defaultSampleLimit = 100;
    /**
     * 500 * 1024 gives 512000 bytes. prepareAudioRecorder sets this as the recorder's maximum file
     * size only when the AudioSplit setting is on.
     */
    private final int maxFileBytes = 500 * 1024; // max audio file size for split audio recording.

    private String sessionKey = "APP_ID_PLACEHOLDER";

    float[] sensorValues = {0, 0, 0};
    /**
     * Holds the last magnitude reading. zeroReading copies it into baseline when the zero button
     * is pressed.
     */
    float lastMagnitude = 0;
    float baseline = 0;
    /**
     * Holds the LED scale. updateCalibration replaces it with the average reading divided by 10,
     * or by 1 in tesla units, but only when that average is above 0.
     */
    float thresholdValue = 15;

    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    private final int modeFive = 5;
    private final int modeSix = 6;

    boolean monitoring = false;             // trigger state to start sensing.
    private SensorManager sensorManager;
    /**
     * Cleared before the settings screen or the file dialog opens, and set again whenever
     * monitoring stops.
     */
    boolean resumeAllowed = true;

    /**
     * Sample count and running magnitude sum. updateCalibration divides the sum by the count to
     * get the average reading.
     */
    int sensorCounter = 0;
    long magnitudeSum = 0;

    boolean zeroMode = false;
    private boolean keepScreenOn = false;       // flag to keep the screen on.
    boolean useTeslas = false;

    /**
     * Alarm level parsed from the alarmthreshold preference. A value of 0 hides the mute button,
     * makes toggleMute do nothing, and stops toggleMonitoring from unmuting at start.
     */
    int alarmThreshold = 0;
    private boolean keepRunningWhenOff = false; // flag to keep running when the activity is paused / stopped.
    boolean rotateImage90 = true;
    private boolean audioSplit = false;
    private boolean useMp4 = false;
    private boolean cameraMic = false;  // use the camcorder audio source

    /**
     * 700 samples, seven times defaultSampleLimit of 100.
     */
    int triggerSampleLimit = defaultSampleLimit * 7;
    int sampleRate = 40;
    /**
     * Set to 1 by triggerAlarm and reset to 0 by stopAudioRecording. Any value above 0 makes
     * stopping the recording also stop its audio.
     */
    int alarmCounter = 0;
    boolean audioRunning = false;   // flag if audio is running or not.
    boolean useAutoEvp = false;

    boolean showingError = false;
    boolean recording = false;  // setup recording state

    int sampleIndex = 0;

    /**
     * Parsed from the recordingInterval preference string, with "10" as the default.
     */
    int recordingInterval = 10;
    private boolean firstRun = true;    // is this the 1st time the app is run.

    private boolean exitAfterRecording = false; // if true, then exit after recording stops.

    private boolean triggerMode = false; // flag to enable event trigger mode
    private boolean mediaAddMode = false; // flag to enable media add mode

    /**
     * Trigger levels read from the triggerOn and triggerOff preferences in trigger mode. Equal
     * values, or 1000 with 0, leave triggerActive false.
     */
    int triggerOn = 9999; // Trigger turn on counter.
    int triggerOff = 0; // Trigger turn off counter.
    boolean triggerActive = false; // flag to indicate that trigger is active or not.
    boolean triggerArmed = false;
    private boolean vibrationDetect = false; // flag to enable movement detection.
    private boolean driveMode = false; // flag to enable the Drive mode for saving to Google Drive.
    private boolean qaMode = false;  // enable QA mode.
    boolean qaPanelShown = false;
    boolean trackingPrevious = true;    // readings are tracked as the QA base while the values panel shows.

    String statusText;
    String detailText;

    /**
     * Reset to 0 whenever a recorder is prepared or stopped. stopAudioRecording calls stop() on
     * the recorder only when this is 2.
     */
    int audioRecorderState = 0;
    private boolean cameraOn = false;

    private MediaRecorder.OnInfoListener recorderInfoListener = null;   // max file size info listener.

    private boolean showMainAudio = true; // enable showing main audio panel when recording stops.
    private AudioPlayer audioPlayer = null; // audio player instance for main audio player.

    private ShakeDetector vibrationDetector = null;    // movement functions.
    private SoundPool soundPool = null;
    ImageView vibrateIndicator = null;
    /**
     * States 0 and 1 show the plain vibrate icon and state 2 the icon with sound. The value is
     * stored under VibMuteStateInt when monitoring stops and read back by loadSettings.
     */
    int vibrateMuteState = 0; // vibration detection indicator mute mode.
    int beepSoundId;    // the beep sound to play for vibration.
    /**
     * ImageView alpha runs from 0 to 255, so 15 leaves the QA indicators nearly transparent.
     */
    int qaDimAlpha = 15; // the alpha level for yes/no QA indicators.

    boolean redText = false;
    private boolean showXyz = true;
    private Intent billingIntent = null;   // billing service intent.

    BillingManager errorLogger;// class for error logging & report generation.
    Exception lastException; // last error exception captured.
    public RecordingFiles sessionManager; // the file & session manager.
    MediaRecorder mediaRecorder; // the audio recorder.
    LogWriter csvRecorder; // The CSV data log recorder.

    Context appContext;

    String androidId;   // device id for error reporting.
    private boolean sdCardAvailable;

    LocationManager locationManager = null;
    LocationListener locationListener = null;   // location listener.
    Location lastLocation = null;   // last location received.
    /**
     * Request codes for requestPermissions, matched one by one in onRequestPermissionsResult. They
     * must stay distinct so each grant repeats the right action.
     */
    private final int locationPermissionCode = 1009;
    private Activity activity;
    private final int storagePermissionCode = 1010;
    private final int audioPermissionCode = 1011;
    private final int cameraPermissionCode = 1012;

    Camera.PictureCallback pictureCallback = new PhotoTakenCallback(this);

    /**
     * Set while loadSettings runs, so any nested call returns at once instead of loading again.
     */
    private boolean loadingSettings = false;

    MyApplication app;
    private LinearLayout mainLayout;     // the main layout.
    RelativeLayout valuesLayout;
    RelativeLayout qaLayout;
    ImageView noIndicator;
    ImageView yesIndicator;
    TextView qaYesValueText;
    TextView qaNoValueText;
    /**
     * This one instance is registered in onCreate and onResume and unregistered in stopSensing,
     * onStop and onDestroy. Unregistering needs this exact object.
     */
    private final SensorEventListener sensorListener = new SensorListener(this);
    TextView xValueText;
    TextView yValueText;
    TextView zValueText;
    TextView magValueText;
    TextView messageText;
    private Handler mainHandler;
    Handler recordHandler;
    /**
     * The delayed recorder start task. prepareAudioRecorder removes any pending copy before
     * posting it again, so only one waits on recordHandler.
     */
    private Runnable recorderStartTask = new RecorderStarter(this);
    SurfaceHolder.Callback surfaceCallback = new PreviewSurfaceCallback(this);
    ServiceConnection serviceConnection = new BillingServiceConnection(this);
    ImageButton snapButton;
    private ImageButton startButton;
    ImageButton audioRecordButton;
    private ImageButton muteButton;
    private ImageButton zeroButton;
    private ImageButton recordButton;
    ImageButton qaButton;
    private ImageButton cameraButton;
    private TextView fileNameText;
    private LinearLayout audioControlsLayout;
    private NavigationView navigationView;
    DrawerLayout drawerLayout;
    LedsLayout ledsLayout;
    /**
     * The latest reading, copied into the 'R' and 'S' audio rows of the CSV log when audio starts
     * and stops.
     */
    float sampleMagnitude;
    float sampleX;
    float sampleY;
    float sampleZ;
    /**
     * Non-null only while the camera is open. toggleCamera opens it, and stopCameraPreview or
     * onStop release it and set it back to null.
     */
    Camera camera = null;
    SurfaceHolder cameraHolder = null;
    private SurfaceView cameraSurface;

    boolean cameraPreviewing = false;
    String picturePath;   // path of the last picture saved.
    String pictureName;  // file name of the last picture saved.
    boolean micStarted = false;

    private DriveUploader driveClient;   // Google Drive API client.

    @Override
    public void onCreate(Bundle bundle) {
        // Called when the activity is first created.
        try {
            super.onCreate(bundle);
            appContext = this;
            app = (MyApplication) getApplication();
            // Both handlers are created here on the UI thread. mainHandler runs unit-label updates
            // and recordHandler runs the delayed recorder start.
            mainHandler = new Handler();
            recordHandler = new Handler();
            errorLogger = new BillingManager("EntitySensorPro", this, app);
            // The Android ID is sent with error reports.
            androidId = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Window features must be requested before setContentView, which runs further down.
            // Requesting one after the content is set throws.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            sessionManager = new RecordingFiles(this);

            sdCardAvailable = true;

            getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
            activity = this;

            // Binds the Play Store in-app billing service through serviceConnection. onDestroy
            // unbinds it, but only when billingIntent is set.
            billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            billingIntent.setPackage("com.android.vending");

            this.bindService(billingIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);  // set volume adjust to music stream.

            setContentView(R.layout.main);

            // Paid modes start off here. refreshPurchases later turns each one on from the product
            // list.
            triggerMode = false;
            mediaAddMode = false;
            vibrationDetect = false;
            // The camera button stays hidden until media-add mode is enabled.
            findViewById(R.id.btnCamera).setVisibility(View.GONE);
            vibrateIndicator = (ImageView) findViewById(R.id.imgVibrateInd);

            // The billing helper gets this activity as its context and refresh listener before it
            // starts loading modules, so a finished load can update this screen.
            app.billing.setContext(this);
            app.billing.setListener(new ActivityRefreshTask(this));
            app.billing.startModuleLoad();

            mainLayout = (LinearLayout) findViewById(R.id.viewMain);
            messageText = (TextView) findViewById(R.id.txtMessage);
            messageText.setText("");
            EulaHelper.showEulaIfNeeded(this);

            fileNameText = (TextView) findViewById(R.id.txtFileName);
            fileNameText.setText("");

            audioRecordButton = (ImageButton) findViewById(R.id.btnAudioRec);

            xValueText = (TextView) findViewById(R.id.txtXval);
            yValueText = (TextView) findViewById(R.id.txtYval);
            zValueText = (TextView) findViewById(R.id.txtZval);
            magValueText = (TextView) findViewById(R.id.txtMagValue);
            startButton = (ImageButton) findViewById(R.id.btnStart);
            valuesLayout = (RelativeLayout) findViewById(R.id.layValues);
            qaLayout = (RelativeLayout) findViewById(R.id.layQA);
            noIndicator = (ImageView) findViewById(R.id.imgNoInd);
            yesIndicator = (ImageView) findViewById(R.id.imgYesInd);
            qaYesValueText = (TextView) findViewById(R.id.lblQAYesVal);
            qaNoValueText = (TextView) findViewById(R.id.lblQANoVal);
            valuesLayout.setVisibility(View.VISIBLE);
            qaLayout.setVisibility(View.GONE);
            // Both QA indicators start dimmed.
            noIndicator.setAlpha(qaDimAlpha);
            yesIndicator.setAlpha(qaDimAlpha);

            ledsLayout = (LedsLayout) findViewById(R.id.LayoutLedX);

            // finish() only marks the activity to close and does not return. onCreate keeps
            // running, so a LED sound error is also reported and shown further down.
            ledsLayout.loadSounds(this);
            if (ledsLayout.lastError != null) {
                this.finish();
            }

            audioControlsLayout = (LinearLayout) findViewById(R.id.layAudioControls);
            audioControlsLayout.setVisibility(View.GONE);

            qaButton = (ImageButton) findViewById(R.id.btnQA);
            qaButton.setVisibility(View.GONE);

            vibrateIndicator.setVisibility(View.GONE);

            cameraSurface = (SurfaceView) findViewById(R.id.layCamera);

            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // The magnetic-field listener runs from creation onward, whether or not monitoring is
            // on. SENSOR_DELAY_GAME asks for a fast update rate.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);

            startButton.setOnClickListener(new StartClickListener(this));

            zeroButton = (ImageButton) findViewById(R.id.btnZero);
            zeroButton.setOnClickListener(new ZeroClickListener(this));

            muteButton = (ImageButton) findViewById(R.id.btnMute);
            muteButton.setOnClickListener(new MuteClickListener(this));

            qaButton.setOnClickListener(new QaToggleClickListener(this));

            recordButton = (ImageButton) findViewById(R.id.btnRecord);
            recordButton.setOnClickListener(new RecordClickListener(this));
            audioRecordButton.setOnClickListener(new AudioRecordClickListener(this));

            // Registered on the default preferences, so any preference write, including those made
            // in loadSettings and toggleMonitoring, reaches this listener.
            PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(new PreferenceChangeListener(this));

            cameraButton = (ImageButton) findViewById(R.id.btnCamera);
            snapButton = (ImageButton) findViewById(R.id.btnSnap);
            cameraButton.setOnClickListener(new CameraToggleClickListener(this));
            snapButton.setOnClickListener(new SnapClickListener(this));

            magValueText.setOnClickListener(new TextColorToggleListener(this));

            applyTextColor(Color.WHITE); // default white text color.

            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.inflateMenu();

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            navigationView.setNavigationItemSelectedListener(new NavigationItemListener(this));

            if (ledsLayout.lastError != null) {
                // Show the error & send error report.
                errorLogger.sendErrorReport(androidId, "Error in layoutLedsX2", this, ledsLayout.lastError);
                messageText.setText(ledsLayout.lastError.toString());
            }
            // The LEDs start at level 0.
            ledsLayout.setLevel(0.0F);

            if (!this.sdCardAvailable) {
                recordButton.setEnabled(false);
                audioRecordButton.setEnabled(false);
                messageText.setText("No SDCard. Recording disabled!");
            }
            // Settings load last, once every view they show or hide has been found.
            loadSettings();    // load globalVars and apply settings.
            ledsLayout.setOnClickListener(new DrawerToggleClickListener(this));
        } // onCreate
        catch (Resources.NotFoundException e) {
            this.finish();
        } 
        catch (Exception e) {
        	ACRA.getErrorReporter().handleException(e);
            messageText.setText("Error loading app. " + e.toString());
        }
    }

    /**
     * Any colour other than white selects the red drawables; for example Color.RED gives
     * textfield_default_red and btn_default_red. Exceptions are dropped, so a missing view
     * silently stops the remaining updates.
     */
    final void applyTextColor(final int color) {
        try {
            magValueText.setTextColor(color);
            TextView tv;
            tv = (TextView) findViewById(R.id.txtUTDesc);
            tv.setTextColor(color);
            tv = (TextView) findViewById(R.id.txtUTDesc2);
            tv.setTextColor(color);

            int id = R.drawable.textfield_default;
            if (color == Color.WHITE)
                id = R.drawable.textfield_default;
            else
                id = R.drawable.textfield_default_red;
            xValueText.setBackgroundResource(id);
            yValueText.setBackgroundResource(id);
            zValueText.setBackgroundResource(id);

            tv = (TextView) findViewById(R.id.txtValXDesc);
            tv.setTextColor(color);
            tv = (TextView) findViewById(R.id.txtValYDesc);
            tv.setTextColor(color);
            tv = (TextView) findViewById(R.id.txtValZDesc);
            tv.setTextColor(color);

            tv = (TextView) findViewById(R.id.txtAudPosition);
            tv.setTextColor(color);

            messageText.setTextColor(color);
            fileNameText.setTextColor(color);

            if (color == Color.WHITE)
                id = R.drawable.btn_default;
            else
                id = R.drawable.btn_default_red;

            startButton.setBackgroundResource(id);
            recordButton.setBackgroundResource(id);
            audioRecordButton.setBackgroundResource(id);

            qaButton.setBackgroundResource(id);
            cameraButton.setBackgroundResource(id);
            snapButton.setBackgroundResource(id);
            muteButton.setBackgroundResource(id);
            zeroButton.setBackgroundResource(id);
            ImageButton btn;
            btn = (ImageButton) findViewById(R.id.btnBack2);
            btn.setBackgroundResource(id);
            btn = (ImageButton) findViewById(R.id.btnPlay2);
            btn.setBackgroundResource(id);
            btn = (ImageButton) findViewById(R.id.btnPause2);
            btn.setBackgroundResource(id);
            btn = (ImageButton) findViewById(R.id.btnStop2);
            btn.setBackgroundResource(id);
        } 
        catch (Exception e) {
        }
    }

    /**
     * Returns true when the switch completes. Returns false when starting is refused for missing
     * storage permission, a blank session name or the NEXT/LASTONE module check, and also when an
     * exception is caught. Stopping returns true unless something throws.
     */
    final boolean toggleMonitoring() {
        // changes app state between running sensing with display updates and the stopped state.
    	boolean res = false;
        try {
            // flip the state flag for monitoring
            monitoring = !monitoring;

            if (monitoring) {
                // With an alarm level set, sound is switched back on at every start.
                if (this.alarmThreshold != 0) this.setMuted(false);

                // Settings reload before the checks below, so the current session name and mode
                // flags are used.
                loadSettings();

                String[] PERMISSIONS_STORAGE = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };

                // Without write access the flip is undone and the permission is requested.
                // onRequestPermissionsResult calls this method again once it is granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    monitoring = false;  // flag is flipped above back to "false".
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, storagePermissionCode);
                    return false;
                }

                // When both NEXT and LASTONE are enabled, an error is shown, the mute, record and
                // audio buttons are hidden, every paid mode flag is cleared and MP4 audio is
                // turned off.
                if (BillingManager.isModuleEnabled(app.getProducts(), Module.NEXT) && BillingManager.isModuleEnabled(app.getProducts(), Module.LASTONE)) {
                    messageText.setText("Purchase setup error=99. Contact support@company.example");
                    muteButton.setVisibility(View.INVISIBLE);
                    recordButton.setVisibility(View.INVISIBLE);
                    audioRecordButton.setVisibility(View.INVISIBLE);
                    String errReport =  "Fatal Error=-99. Contact Support at support@company.example";
                    Toast.makeText(this, errReport, Toast.LENGTH_LONG).show();
                    triggerMode = false;
                    mediaAddMode = false;
                    vibrationDetect = false;
                    driveMode = false;
                    qaMode = false;
                    sessionManager.setMp4Enabled(false);
                    return false;
                }

                // A blank session name undoes the flip and asks the user to define a session in
                // the Files menu.
                if (sessionManager.getSessionName().length() == 0) {
                    messageText.setText("Invalid Blank Session. Define Session in Files Menu.");
                    monitoring = false;
                    return false;
                } else {
                    if (this.keepScreenOn)
                        mainLayout.setKeepScreenOn(true);
                    startButton.setImageResource(R.drawable.grey_start_dn);
                    // The record button is enabled again only when storage is available.
                    if (this.sdCardAvailable) recordButton.setEnabled(true);
                }
                if (this.vibrationDetect) {
                    // The detector and its beep sound pool are built on the first start with
                    // vibration detection on. Later starts only register the same detector again.
                    if (this.vibrationDetector == null) {
                        try {
                            if (this.vibrationDetect) {
                                vibrateIndicator.setVisibility(View.VISIBLE);
                                findViewById(R.id.imgVibrateInd).setOnClickListener(new VibrateToggleListener(this));
                                // States 0 and 1 show the same icon and state 2 shows the sound
                                // variant. Any other value leaves the icon as it is.
                                switch (vibrateMuteState) {
                                    case 0:
                                        vibrateIndicator.setImageResource(R.drawable.vibrate_off);
                                        break;
                                    case 1:
                                        vibrateIndicator.setImageResource(R.drawable.vibrate_off);
                                        break;
                                    case 2:
                                        vibrateIndicator.setImageResource(R.drawable.vibrate_off_snd);
                                        break;
                                }
                                // A one-stream pool on the music stream, which is the same stream
                                // the volume keys control in this activity.
                                SoundPool sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                                beepSoundId = sp.load(this, R.raw.beep_vib, 1);
                                vibrationDetector = new ShakeDetector(this);
                                vibrationDetector.setListener(new VibrateIconUpdater(this, sp));
                            }
                        } catch (Exception e) {
                            // A failure here leaves vibrationDetector null, so the register call
                            // below is skipped and the next start tries to build it again.
                            messageText.setText("Error starting Movement detector. Error=" + e.toString());
                        }
                    }
                    if (vibrationDetector != null)
                        vibrationDetector.register();    // turn on vibration detection while monitoring is on.
                }
            } 
            else {

                // Stopping monitoring also stops any recording, which saves its CSV log.
                if (recording)
                    this.toggleRecording(); // stop recording when monitoring stops.

                startButton.setImageResource(R.drawable.grey_start);
                mainLayout.setKeepScreenOn(false);

                if (vibrationDetect) {
                    if (vibrationDetector != null) vibrationDetector.unregister();
                    // The mute state is stored as an int so loadSettings can restore it. A failed
                    // write is ignored.
                    int muteState = vibrateMuteState;
                    try {
                        SharedPreferences globalVars = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor e = globalVars.edit();
                        e.putInt("VibMuteStateInt", muteState);
                        e.commit();
                    } catch (Exception e) { }
                }
                resumeAllowed = true;
            }  // else monitoring end
            res = true; // report success.
        } 
        catch(Exception e) {
        	ACRA.getErrorReporter().handleException(e);
            messageText.setText("Error starting. Error=" + e.toString());
        }
        return res;
    }

    private void setMuted(boolean mute) {
        ledsLayout.setSoundEnabled(!mute);
        // The icon is read back from the LED layout after the change, so it always shows the state
        // the layout actually holds.
        if (ledsLayout.getSoundEnabled())
            muteButton.setImageResource(R.drawable.mute_off);
        else
            muteButton.setImageResource(R.drawable.mute_on);
    }

    // flips the sound state when an alarm threshold is set.
    final void toggleMute() {
        if (this.alarmThreshold != 0) {
            // Passing the current sound state as the mute flag flips it: sound on gives mute true,
            // which turns the sound off.
            this.setMuted(ledsLayout.getSoundEnabled());
        }
    }

    // zero button: the current reading becomes the baseline of the zero mode level.
    final void zeroReading() {
        baseline = lastMagnitude;
    }

    // starts the count of samples again after a CSV row was written.
    final void flushSample() {
        sampleIndex = 0;
    }

    // auto-EVP: a high reading keeps the audio going; low readings count up from here.
    final void triggerAlarm() {
        alarmCounter = 1;
    }

    // the alarm threshold was crossed (true) or left (false).
    final void setTriggerState(boolean triggered) {
        ledsLayout.setTriggered(triggered);
        messageText.setText(triggered ? "ALARM! Over " + alarmThreshold : "");
    }

    // LED scale from the long average: the average reading lights one LED.
    final void updateCalibration() {
        float scale = useTeslas ? 1.0F : 10.0F;
        // Both operands are long, so the division truncates before the float cast. For example, a
        // sum of 1505 over 10 samples gives 150, and without tesla units thresholdValue becomes
        // 15.0.
        float average = (float) (magnitudeSum / sensorCounter);
        if (average > 0) thresholdValue = average / scale;
    }

    final void resetVibrateState() {
        vibrateMuteState = 0;
    }

    // a tracked reading leaves the QA indicators dim.
    final void dimQaIndicators() {
        noIndicator.setAlpha(qaDimAlpha);
        yesIndicator.setAlpha(qaDimAlpha);
    }

    // a tracked reading clears the QA values; QA shows only the change from it.
    final void clearQaValues() {
        qaYesValueText.setText("");
        qaNoValueText.setText("");
    }

    final void showHelp() {
       try {
            WebView webView = new WebView(this);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.helpdialog_title);
            alert.setIcon(R.drawable.ic_menu_help);
            alert.setView(webView);
            // The help page is read from an app asset and shown as HTML. JavaScript is on, pages
            // may not open windows by themselves, and zoom controls are shown.
            String content = BillingManager.readAsset(this, "espro_help.html").toString();
            WebSettings ws = webView.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setJavaScriptCanOpenWindowsAutomatically(false);
            ws.setBuiltInZoomControls(true);
            webView.loadData(content, "text/html", "utf-8");
            alert.show();
        } 
        catch (Exception e) {
        	ACRA.getErrorReporter().handleException(e);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("Error showing help screen");
            dlg.setMessage("Error=" + e.toString());
            dlg.setNeutralButton("Close", null);
            dlg.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean supRetVal = false;
        if (menu != null) {
            try {
                if (this.sdCardAvailable) {
                    // Item ids 1, 2, 3, 5 and 6 match the cases in onOptionsItemSelected, and the
                    // order argument sets their order. Files is left out when storage is
                    // unavailable.
                    addMenuItem(menu, 2, 0, "Files", R.drawable.ic_menu_manage);
                }
                addMenuItem(menu, 1, 1, "Settings", R.drawable.ic_menu_preferences);
                addMenuItem(menu, 3, 2, "Facebook", R.drawable.facebook);
                addMenuItem(menu, 5, 4, "Help", R.drawable.ic_menu_help);
                addMenuItem(menu, 6, 5, "About", R.drawable.ic_menu_info_details);
            } 
            catch (Exception e) {
            	ACRA.getErrorReporter().handleException(e);
                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                dlg.setTitle("Error creating options menu");
                dlg.setMessage("Error=" + e.toString());
                dlg.setNeutralButton("Close", null);
                dlg.show();
            }
            // Returns true for any non-null menu, so the menu shows even when adding an item
            // failed.
            supRetVal = true;
        }
        return supRetVal;
    }

    
    @SuppressLint("NewApi")
    private static MenuItem addMenuItem(Menu menu, int id, int order, String caption, int icon)
    {
        MenuItem item = menu.add(Menu.NONE, id, order, caption).setIcon(icon);
        // ICE_CREAM_SANDWICH is API 14, so the with-text flag applies from API 15 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return item;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try {
            switch (item.getItemId())
            {
                case 1:
                    openSettings();
                    return true;
                case 2:
                    openFileDialog();
                    return true;
                case 3:
                    // Opens the group page in a browser. This case breaks out of the switch and
                    // ends with false, while the other handled cases return true.
                    Uri uriUrl = Uri.parse("http://www.facebook.com/groups/EntitySensor/");
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                    startActivity(launchBrowser);
                    break;
                case 5:
                    showHelp();
                    return true;
                case 6:
                    showAbout();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } 
        catch (Exception e) {
        	ACRA.getErrorReporter().handleException(e);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("Error showing options menu");
            dlg.setMessage("Error=" + e.toString());
            dlg.setNeutralButton("Close", null);
            dlg.show();
        }
        return false;
    }
    
    
    // settings functions.
    final void openSettings() {
        try {
            // Monitoring is stopped first when it is on, and the settings screen opens only when
            // that stop completes. Request code 100 is matched in onActivityResult.
            if (!this.monitoring || this.toggleMonitoring()) {
                // first, stop the monitoring if active, so that the settings changes can be applied on return.
                resumeAllowed = false;
                this.startActivityForResult(new Intent(this, SettingsPref.class), 100);
            }
        } 
        catch (Exception e) {
        	ACRA.getErrorReporter().handleException(e);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("Error showing settings");
            dlg.setMessage("Error=" + e.toString());
            dlg.setNeutralButton("Close", null);
            dlg.show();
            // An error report is sent unless showingError is set.
            if (!showingError)
                errorLogger.sendErrorReport(androidId, "Error showing settings", this, e);
        }
    }
    
    
    final void refreshPurchases() {
        // Refresh Purchase matrix flags:
        try {
            // init common & default flag settings.
            triggerMode = false;
            mediaAddMode = false;
            vibrationDetect = false;  
            driveMode = false;
            qaMode = false;
            // Each mode needs its own module enabled and neither NEXT nor LASTONE enabled. Trigger
            // mode also needs storage to be available.
            if (this.sdCardAvailable && BillingManager.isModuleEnabled(app.getProducts(), Module.TRIGGERMODE) 
            		&& !BillingManager.isModuleEnabled(app.getProducts(), Module.NEXT) 
            		&& !BillingManager.isModuleEnabled(app.getProducts(), Module.LASTONE)) triggerMode = true;   
           
            if (BillingManager.isModuleEnabled(app.getProducts(), Module.MEDIAADD) 
            		&& !BillingManager.isModuleEnabled(app.getProducts(), Module.NEXT) 
            		&& !BillingManager.isModuleEnabled(app.getProducts(), Module.LASTONE)) mediaAddMode = true;   
            if (BillingManager.isModuleEnabled(app.getProducts(), Module.VIBDETECT) 
            		&& !BillingManager.isModuleEnabled(app.getProducts(), Module.NEXT) 
            		&& !BillingManager.isModuleEnabled(app.getProducts(), Module.LASTONE)) vibrationDetect = true;  
        
            if (BillingManager.isModuleEnabled(app.getProducts(), Module.GDRIVE) 
            		&& !BillingManager.isModuleEnabled(app.getProducts(), Module.NEXT) 
            		&& !BillingManager.isModuleEnabled(app.getProducts(), Module.LASTONE)) driveMode = true;  
            if (BillingManager.isModuleEnabled(app.getProducts(), Module.QAMODE) 
            		&& !BillingManager.isModuleEnabled(app.getProducts(), Module.NEXT) 
            		&& !BillingManager.isModuleEnabled(app.getProducts(), Module.LASTONE)) qaMode = true;  

            // With media add, the camera button shows and MP4 audio follows the UseMP4 setting.
            // Without it, MP4 is forced off.
            if (mediaAddMode) {
                findViewById(R.id.btnCamera).setVisibility(View.VISIBLE);
                sessionManager.setMp4Enabled(this.useMp4);
            } 
            else {
                findViewById(R.id.btnCamera).setVisibility(View.GONE);
                sessionManager.setMp4Enabled(false);
            }
            if (vibrateIndicator != null) {
                if (vibrationDetect) {  // show / hide the vibrate indicator.
                    vibrateIndicator.setVisibility(View.VISIBLE);
                } else {
                    vibrateIndicator.setVisibility(View.GONE);
                }
            }

            if (driveMode) {  // Google Drive Upload mode.
                try {
                    // Drive upload needs API 9 (GINGERBREAD) or above. Below that, or on any start
                    // error, drive mode is turned off and uploadMode set to 0, which blocks the
                    // uploads that need uploadMode above 1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {  // if API >= Gingerbread
                        errorLogger.loadAccountSettings();
                        driveClient = new DriveUploader(this, errorLogger.uploadMode);
                    } 
                    else {
                        messageText.setText("You must have Android 2.3 or above for Google Drive Services. Contact Support for a refund of this option.");
                        driveMode = false;
                        errorLogger.uploadMode = 0;
                    }
                } 
                catch (Exception e) {
                    messageText.setText("Error starting GDrive. Error:" + e.toString());
                    driveMode = false;
                    errorLogger.uploadMode = 0;
                }
            }
            else {
                errorLogger.uploadMode = 0;
            }

            if (qaMode) {      
                // The QA button shows only when QA mode was purchased.
                qaButton.setVisibility(View.VISIBLE);
            } 
            else {
                qaButton.setVisibility(View.GONE);
            }
        } 
        catch (Exception e) {      
        	ACRA.getErrorReporter().handleException(e);
            messageText.setText("Error loading Purchases=98:" + e.toString());   
        }
    }
    
    
    @Override
    protected void onActivityResult(int request, int result, Intent data) { 
        try {
            if (request == 100) {   
                // If return from preferences, load purchase & settings to enable the changes
                refreshPurchases();
                loadSettings();  // reload settings when returning from preferences.
            }

            switch (request) {
                // Request 12 reconnects the Drive client after an OK result, but only when its
                // mode is 0 or more.
                case 12:
                    if (result == Activity.RESULT_OK && driveClient.getMode() >= 0) {
                        driveClient.getClient().connect();
                    }
                    break;
            }
            // Purchase flows use request code 1000 plus the module's ordinal; for example, ordinal
            // 2 gives 1002. The product list is read at that same ordinal.
            int vcode = 1000;
            if (request == Module.TRIGGERMODE.ordinal() + vcode) {
                String TAG = "TRIGGERMODE onActivityResult:" + request + ", res:" + result;
                app.billing.handlePurchaseResult((Module) app.getProducts().get(Module.TRIGGERMODE.ordinal()), result, data);
            }
            if (request == Module.MEDIAADD.ordinal() + vcode) {
                String TAG = "MEDIAADD onActivityResult:" + request + ", res:" + result;
                app.billing.handlePurchaseResult((Module) app.getProducts().get(Module.MEDIAADD.ordinal()), result, data);
            }
            if (request == Module.VIBDETECT.ordinal() + vcode) {
                String TAG = "VIBDETECT onActivityResult:" + request + ", res:" + result;
                app.billing.handlePurchaseResult((Module) app.getProducts().get(Module.VIBDETECT.ordinal()), result, data);
            }
            if (request == Module.GDRIVE.ordinal() + vcode) {
                String TAG = "GDRIVE onActivityResult:" + request + ", res:" + result;
                app.billing.handlePurchaseResult((Module) app.getProducts().get(Module.GDRIVE.ordinal()), result, data);
            }
            if (request == Module.QAMODE.ordinal() + vcode) {
                String TAG = "QAMODE onActivityResult:" + request + ", res:" + result;
                app.billing.handlePurchaseResult((Module) app.getProducts().get(Module.QAMODE.ordinal()), result, data);
            }
        } catch (Exception e) {
            ACRA.getErrorReporter().handleException(e);
            messageText.setText(e.toString());
        }
    }


    final void openFileDialog() {
        // opens file browser and menu options to change options.
        
        try {
            // Uses the same stop-first pattern as openSettings. When exitAfterRecording is set,
            // the flag is cleared and the activity finishes instead of showing the file dialog.
            if (!this.monitoring || this.toggleMonitoring()) {
                // first, stop the monitoring if active.
                resumeAllowed = false;
                if (exitAfterRecording) {
                    exitAfterRecording = false;
                    this.finish();
                } 
                else {
                    final FileBrowserDialog filedialog = new FileBrowserDialog(this, this, errorLogger);
                    filedialog.setSessionStore(sessionManager);
                    filedialog.setTitle(R.string.filedialog_title);

                    // The dismiss listener is attached before show(), so closing the dialog is
                    // handled however it happens.
                    filedialog.setOnDismissListener(new PreferencesDismissListener(this));
                    filedialog.show();
                }
            }
        } 
        catch (Exception e) {
        	ACRA.getErrorReporter().handleException(e);
            messageText.setText(e.toString());
        }
    }

    private void setTextDisplayVisibility(int visibility) {
        // With ShowXYZ off, both readout panels stay hidden whatever visibility is asked for.
        if(!showXyz) visibility = View.GONE;
        findViewById(R.id.layTextDisplay).setVisibility(visibility);
        findViewById(R.id.layTextDisplay2).setVisibility(visibility);    
    }


    final void toggleCamera() { // show/hide camera preview.
        try {
            // Permission is checked before cameraOn flips, so a pending request leaves the state
            // unchanged. A grant calls this method again through onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
               ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, cameraPermissionCode);
                return;
            }
            cameraOn = !cameraOn;
            if (cameraOn) {
                // The readout panels are hidden to make room for the preview.
                setTextDisplayVisibility(View.GONE);

                // The holder and its callback are set up once and reused on later toggles.
                if (cameraHolder == null) {  // create preview surface.
                    cameraSurface.setVisibility(View.VISIBLE);
                    cameraHolder = cameraSurface.getHolder();
                    cameraHolder.addCallback(surfaceCallback);
                    // The push-buffers surface type is needed for camera preview on older Android
                    // versions.
                    cameraHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
                // A camera opens only when none is held. Its preview display is attached before
                // the preview starts.
                if (this.camera == null) {   // create new camera if not already set
                    camera = CameraHelper.open();
                    camera.setPreviewDisplay(cameraHolder);
                    this.startCameraPreview();
                }
                snapButton.setVisibility(View.VISIBLE);
            } 
            else {
                this.stopCameraPreview();
            }
        } 
        catch(Exception e) {
            ACRA.getErrorReporter().handleException(e);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("Error setting up camera");
            dlg.setMessage("Error=" + e.toString());
            dlg.setNeutralButton("Close", null);
            dlg.show();
        }
    }

    
   
    final void startCameraPreview() {
        if (this.camera != null) {
            // Orientation, rotation, picture format and auto flash are applied before
            // startPreview. With no camera held, nothing happens and cameraPreviewing stays as it
            // was.
            CameraHelper.applyDisplayOrientation();
            CameraHelper.applyRotation();
            CameraHelper.applyPictureFormat();
            CameraHelper.applyFlashAuto();
            this.camera.startPreview();
            cameraPreviewing = true;
        }                                       
    }

    
    private void stopCameraPreview() {
        // The readouts come back only when the audio player panel is hidden, so a loaded recording
        // keeps its controls on screen.
        if (audioControlsLayout.getVisibility() == View.GONE)
            setTextDisplayVisibility(View.VISIBLE);

        // stopPreview runs only while previewing. The camera is then released and cleared, so the
        // next toggleCamera opens a new one.
        if (this.camera != null) {
            if (cameraPreviewing)
                camera.stopPreview();
            cameraPreviewing = false;
            CameraHelper.release();
            camera = null;
            cameraOn = false;
        }
        snapButton.setVisibility(View.GONE);
    }
  


    final void showAbout() {
    	try {
	        PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);

	        // The version shows as name plus code, for example "2.1 [21]".
	        String version = pinfo.versionName + " [" + pinfo.versionCode + "]";
	        String title = String.format("About %s", getString(R.string.app_name));
	        String aboutText = String.format("Version: %s", version);
	        TextView aboutView = new TextView(this);
	        SpannableString supportText = new SpannableString("Entity Sensor (c) 2010 by Example Labs. All rights reserved. For support: www.company.example - support@company.example");
	        aboutView.setPadding(5, 5, 5, 5);
	        aboutView.setText(aboutText + "\n\n" + supportText);
	        // Linkify turns the web and mail addresses in the text into tappable links.
	        Linkify.addLinks(aboutView, Linkify.ALL);
	        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
	        dlg.setTitle(title).setCancelable(true).setIcon(R.mipmap.ic_launcher)
	                .setPositiveButton(getString(android.R.string.ok), null).setView(aboutView);
	        dlg.create().show();
    	}
	    catch (PackageManager.NameNotFoundException e) {
	    }
    }

    
  
    final void loadSettings() { // loads app shared preference settings into globalVars.
		// A nested call returns at once and leaves the outer load to finish. Without this, a
		// preference write here could start another load part way through this one.
		if(loadingSettings) return; // skip if a load is already in progress.
		loadingSettings = true;
        try {
            SharedPreferences globalVars = PreferenceManager.getDefaultSharedPreferences(this);
            
            // The session falls back to "Session". A failed setSession is logged, and loading goes
            // on with the remaining settings.
            String session = globalVars.getString("session", "Session");
            if (!this.sessionManager.setSession(session))
                errorLogger.postLog(androidId, "EntitySensorPro", "Error", errorLogger.buildErrorMessage(sessionManager.lastError, "Error in LoadSettingValues().setSession()"));

            
            zeroMode = globalVars.getBoolean("zeromode", false);
            if (zeroMode)
                zeroButton.setVisibility(View.VISIBLE);
            else{
            	zeroButton.setVisibility(View.GONE);
            }

            keepScreenOn = globalVars.getBoolean("keepScreenOn", true);
            firstRun = globalVars.getBoolean("isFirstRun", true);
            useTeslas = globalVars.getBoolean("useTeslas", false);
            
            // On the first run the flag is cleared, the current time in milliseconds is stored as
            // idate, and useColor is set to false, all in one commit.
            if (firstRun) {
                SharedPreferences.Editor editor = globalVars.edit();
                editor.putBoolean("isFirstRun", false); // next start is no longer the first run.
                Date today = new Date();
                long iDate = today.getTime();
                editor.putLong("idate", iDate);
                editor.putBoolean("useColor", false);
                editor.commit();
            }

            this.useMp4 = globalVars.getBoolean("UseMP4", false);
            this.cameraMic = globalVars.getBoolean("CameraMic", false);
            // MP4 follows UseMP4 only with media add. File names are rebuilt after the MP4 choice
            // is set.
            if (mediaAddMode) this.sessionManager.setMp4Enabled(this.useMp4);
            this.sessionManager.createFileNames();

            useAutoEvp = globalVars.getBoolean("useAutoEVP", false);
            // These values are stored as strings and parsed here, so a non-numeric value throws.
            // The catch then shows an error, turns zeroMode and keepScreenOn off, and skips every
            // setting after the one that failed.
            recordingInterval = Integer.parseInt(globalVars.getString("recordingInterval", "10"));
            keepRunningWhenOff = globalVars.getBoolean("keepRunningWhenOff", false);
            rotateImage90 = globalVars.getBoolean("RotateImage90", true);
            this.audioSplit = globalVars.getBoolean("AudioSplit", false);
            this.showMainAudio = globalVars.getBoolean("ShowMainAudio", true);
            this.showXyz = globalVars.getBoolean("ShowXYZ", true);
            if(!showXyz){
                findViewById(R.id.layTextDisplay).setVisibility(View.GONE);
                findViewById(R.id.layTextDisplay2).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.layTextDisplay).setVisibility(View.VISIBLE);
                findViewById(R.id.layTextDisplay2).setVisibility(View.VISIBLE);           
            }

            if (driveMode) {
                errorLogger.loadAccountSettings(); // reload the Google Drive settings after changes.
                driveClient = new DriveUploader(this, errorLogger.uploadMode); 
            }
            
            // An alarmthreshold of "0", the default, means no alarm.
            alarmThreshold = Integer.parseInt(globalVars.getString("alarmthreshold", "0"));
            if (this.alarmThreshold == 0) // 0 value hides the mute button
            	muteButton.setVisibility(View.GONE);
            else	
            	muteButton.setVisibility(View.VISIBLE);	

            // Trigger mode always turns auto-EVP off. The trigger is active unless the on and off
            // levels are equal or are 1000 and 0; the defaults, 9999 and 0, leave it active.
            if (this.triggerMode) {
                this.useAutoEvp = false;
                triggerOn = globalVars.getInt("triggerOn", 9999);
                triggerOff = globalVars.getInt("triggerOff", 0);
                triggerActive = true;
                if (this.triggerOn == this.triggerOff) triggerActive = false;
                if (this.triggerOn == 1000 && this.triggerOff == 0) triggerActive = false;
            }

            if (showMainAudio) {
                // A new player is created and bound to the main audio controls on each load while
                // ShowMainAudio is on.
                audioPlayer = new AudioPlayer(this);
                ImageButton playButton = (ImageButton) findViewById(R.id.btnPlay2);
                ImageButton backButton = (ImageButton) findViewById(R.id.btnBack2);
                ImageButton pauseButton = (ImageButton) findViewById(R.id.btnPause2);
                ImageButton stopButton = (ImageButton) findViewById(R.id.btnStop2);
                audioPlayer.setViews(playButton, backButton, pauseButton, stopButton, messageText, (TextView) findViewById(R.id.txtAudPosition), (SeekBar) findViewById(R.id.seekAudMain));
            }   
            
            this.vibrateMuteState = globalVars.getInt("VibMuteStateInt", -1); // -1 = no state set yet.
            // Without a stored int state, the older boolean key VibMuteState is read. true gives
            // state 0, and false leaves -1, which shows the plain icon.
            if (this.vibrateMuteState == -1) {
                try {
                    boolean muteState = globalVars.getBoolean("VibMuteState", false);
                    if (muteState) vibrateMuteState = 0;
                }
                catch (Exception e) { }
            }

            if (vibrateIndicator != null) {
                if (vibrateMuteState == 2) vibrateIndicator.setImageResource(R.drawable.vibrate_off_snd);
                else  vibrateIndicator.setImageResource(R.drawable.vibrate_off);
            }
            // Posted rather than run directly, so the unit labels update after this load has
            // returned.
            mainHandler.post(new UnitLabelUpdater(this));
        } 
        catch (Exception e) {
            errorLogger.postLog(androidId, "EntitySensorPro", "Error", errorLogger.buildErrorMessage(e, "Error in LoadSettingValues()"));
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("Error Loading Settings");
            dlg.setMessage("Error=" + e.toString());
            dlg.setNeutralButton("Close", null);
            dlg.show();
            zeroMode = false;
            keepScreenOn = false;
        } 
        // Cleared after both the normal path and the catch, so later loads are not blocked.
        loadingSettings = false;
    } // loadsettings


    final void updateFileLabel() {
        // With an active trigger the label adds the levels, for example "Session/data.csv -
        // Trigger On:50, Off:20".
        if(triggerActive)
            fileNameText.setText(sessionManager.getSessionName() + "/" + sessionManager.getCsvName()
                    + " - Trigger On:" + triggerOn + ", Off:" + triggerOff);
        else
            fileNameText.setText(sessionManager.getSessionName() + "/" + sessionManager.getCsvName());
    }


    final void toggleRecording() {
        // toggles the sd card recording state and updates the GUI accordingly.
        // CSV file for recording of the data.
        try {
            if (!recording) {
                if (!sdCardAvailable) messageText.setText("SDCard not available!");
                else {
                    // Monitoring starts first when needed. If it does not start, for lack of
                    // permission or a session, recording does not start either.
                    if (this.monitoring || this.toggleMonitoring()) {
                        this.audioControlsLayout.setVisibility(View.GONE);
                        if (!cameraOn) setTextDisplayVisibility(View.VISIBLE);

                        // File names are made before the label shows them and before the log
                        // writer starts. Location updates begin so a fix can be saved with the
                        // CSV.
                        sessionManager.createFileNames();
                        updateFileLabel();
                        csvRecorder = new LogWriter();
                        startLocationUpdates();
                        sessionManager.resetAudioFile();
                        csvRecorder.start(this); // start the logwriter
                        recording = true;
                        recordButton.setImageResource(R.drawable.record_on);
                    }
                }
            } 
            else {
                // Audio stops first: manual audio through its toggle, and auto-EVP audio when
                // alarmCounter is above 0.
                if (audioRunning)
                    this.toggleAudioRecording(); //Audio stop
                if (alarmCounter > 0) {
                    this.stopAudioRecording(); //Audio stop.
                }
                recordButton.setImageResource(R.drawable.record_off);
                // With exitAfterRecording set, the flag is cleared and the activity finishes. The
                // save branch runs only when it is not set.
                if (exitAfterRecording) {
                    exitAfterRecording = false;
                    this.finish();
                } 
                else {
                    recording = false;
                    // The CSV is saved with the last location fix, which is null when none has
                    // arrived yet.
                    csvRecorder.save(this.sessionManager.getCsvPath(), lastLocation); // stop the logwriter
                    // An uploadMode above 1 also sends the CSV to Google Drive.
                    if (this.errorLogger.uploadMode > 1) {  // save to Google Drive.
                        saveToDrive(this.sessionManager.getCsvPath(), this.sessionManager.getSessionTag(), "EMF data", "text/csv");
                    }
                    csvRecorder = null;
                }
            }
        } 
        catch(Exception e) {
        	ACRA.getErrorReporter().handleException(e);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("Error Recording");
            dlg.setMessage("Error=" + e.toString());
            dlg.setNeutralButton("Close", null);
            dlg.show();
        }   
    }


    final void toggleAudioRecording() {
        // turns audio recording on or off.
        // if recording is off, then enables recording first.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // A grant calls this method again through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.RECORD_AUDIO }, audioPermissionCode);
            return;
        }
        sessionManager.getAudioPath();
        try {
            if (!audioRunning) {
                // CSV recording starts first because the audio start is logged as an 'R' row in
                // that log.
                if (!recording) {
                    toggleRecording(); // begin recording
                }
                // The first attempt reuses a prepared recorder and hides errors. The second always
                // prepares a new one and shows errors. audioRunning is set only after a success.
                boolean started = this.startAudioRecording(false);  // false - don't report errors on first attempt.
                if (!started)
                    started = this.startAudioRecording(true);  // true - report errors on second attempt.
                if (started)  audioRunning = true;
            } else {
                // stop the audio by releasing the audio recorder.
                this.stopAudioRecording(); //Audio stop

                // After stopping, the new file is loaded into the main player and its controls
                // replace the readouts, but only when ShowMainAudio and media add are both on.
                if (showMainAudio && mediaAddMode) {
                    audioPlayer.release();
                    audioPlayer.loadFile(this.sessionManager.getSessionDir(), this.sessionManager.getAudioName());

                    setTextDisplayVisibility(View.GONE);
                    audioControlsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e) {
        	ACRA.getErrorReporter().handleException(e);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("Error Audio Recording");
            dlg.setMessage("Error=" + e.toString());
            dlg.setNeutralButton("Close", null);
            dlg.show();
        }
    } // toggleaudiorecording


    // audio setup.

    final boolean startAudioRecording(boolean displayException) {
        boolean result = false; // false = error, true = success.
        try {
            // When displayException is true a new recorder is always prepared. When it is false,
            // one is prepared only if none exists.
            if (displayException) prepareAudioRecorder();
            if (mediaRecorder == null) prepareAudioRecorder();

            // Needs csvRecorder, which toggleRecording creates, so recording must already be
            // running.
            csvRecorder.record('R', sampleMagnitude, sampleX, sampleY, sampleZ, this.sessionManager.getAudioName());
            result = true;
        } catch (Exception e) {
        	ACRA.getErrorReporter().handleException(e);
            if (displayException) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                dlg.setTitle("Error Audio Recording");
                dlg.setMessage("Error=" + e.toString());
                dlg.setNeutralButton("Close", null);
                dlg.show();
            }
            // On failure the recorder is freed and its pending start task is dropped, so a retry
            // starts from a new recorder.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            recordHandler.removeCallbacks(recorderStartTask);
            result = false;
        }
        return result;
    }


    final void stopAudioRecording() {
        //stops the current audio recording.
        try {
            // The flags clear first, and an 'S' row marks the stop in the CSV log.
            alarmCounter = 0;
            audioRunning = false;
            csvRecorder.record('S', sampleMagnitude, sampleX, sampleY, sampleZ, this.sessionManager.getAudioName());  // Log event stop for the audio.
            this.audioRecordButton.setImageResource(R.drawable.audiorec_off);

            if (mediaRecorder != null) {
                // clear listener first.
                if (this.recorderInfoListener != null) {
                    this.mediaRecorder.setOnInfoListener(null);
                    this.recorderInfoListener = null;
                }

                boolean stopError = false;
                // stop() is called only in state 2. A failing stop() is noted, so that file is not
                // sent to Drive.
                if (audioRecorderState == 2) {
                    try {
                        mediaRecorder.stop();
                    } 
                    catch (Exception e) {
                        stopError = true;
                    }
                }
                
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;

                if (this.errorLogger.uploadMode > 1 && !stopError) {  // save to Google Drive as enabled, and no error.
                    saveToDrive(this.sessionManager.getAudioPath(), this.sessionManager.getSessionTag(), "EMF audio", "audio/mpeg");
                }
            }
            // The pending recorderStartTask is removed so it cannot run after the recorder has been
            // released.
            audioRecorderState = 0;
            recordHandler.removeCallbacks(recorderStartTask);
        } 
        catch(Exception e) {
        	ACRA.getErrorReporter().handleException(e);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("Error Audio Recording");
            dlg.setMessage("Error=" + e.toString());
            dlg.setNeutralButton("Close", null);
            dlg.show();
        }
    }

    final void startLocationUpdates() {
        try {
            // Runs only when no location manager is held, so one request stands per recording
            // until stopSensing clears the manager. When permission is missing it is requested,
            // and a grant calls this method again.
            if (locationManager == null) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                     ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, locationPermissionCode);
                     return;
                }

                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                locationListener = new LocationUpdateListener(this);

                // use best enabled provider.
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                // Zero time and distance ask for updates as often as the provider gives them.
                // updateLocation removes the listener after the first fix, so one fix is taken.
                // Errors, such as no enabled provider, are dropped.
                locationManager.requestLocationUpdates(locationManager.getBestProvider(criteria, true), 0, 0, locationListener);
            }
        }
        catch (Exception e) { }
    }

    // keeps the received location and stops further location updates.
    final void updateLocation(Location location) {
        try {
            lastLocation = location;
            if (locationManager != null && locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            // locationManager stays set, so startLocationUpdates makes no new request until
            // stopSensing clears it.
            locationListener = null;
        }
        catch (Exception e) { }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each grant repeats the action that asked for it. Denied storage sets sdCardAvailable
        // false, which blocks recording start. Denied camera clears cameraOn. Denied location or
        // audio does nothing.
        switch (requestCode) {
            case locationPermissionCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                }
            }
            break;
            case storagePermissionCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleMonitoring();
                } else {
                    sdCardAvailable = false;
                }
            }
            break;
            case audioPermissionCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleAudioRecording();
                }
            }
            break;
            case cameraPermissionCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleCamera();
                } else {
                    cameraOn = false;
                }
        }
    }

    @SuppressLint("NewApi")
    final void prepareAudioRecorder() {
        try {
            // An empty file left at the current audio path is deleted before the session moves on
            // to the next audio file name.
            File testFile = new File(this.sessionManager.getAudioPath());
            if (testFile.length() == 0) 
            	testFile.delete(); // delete 0 length audio file on turning on of audio.
            
            this.sessionManager.nextAudioFile();
            mediaRecorder =  new MediaRecorder();
            
            mediaRecorder.setOnErrorListener(new RecorderErrorListener(this));
            if (cameraMic)
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            else
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            
            // MediaRecorder accepts calls only in a fixed order: audio source, then output format,
            // then encoder settings and output file. Moving a call out of that order throws an
            // IllegalStateException. MP4/AAC at 44100 Hz and 96000 bit/s is used only on API 10
            // and above, and only when UseMP4 is set with media-add mode. Every other case records
            // 3GPP/AMR-NB, and its 8000 Hz and 12200 bit/s settings are applied only from API 8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 && this.useMp4 && mediaAddMode) {
                mediaRecorder.setAudioSamplingRate(44100);
                mediaRecorder.setAudioEncodingBitRate(96000);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    mediaRecorder.setAudioSamplingRate(8000);
                    mediaRecorder.setAudioEncodingBitRate(12200);
                }
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }

            // With AudioSplit on, the recorder is capped at 512000 bytes and the info listener is
            // told when it is reached. The listener is attached only when none is held.
            if (this.audioSplit && this.recorderInfoListener == null) {
                this.recorderInfoListener = new RecorderInfoListener(this);
                mediaRecorder.setOnInfoListener(this.recorderInfoListener);
                mediaRecorder.setMaxFileSize(maxFileBytes);
            }
            
            mediaRecorder.setOutputFile(this.sessionManager.getAudioPath());

            // The state is reset to 0 for the new recorder. recorderStartTask is rescheduled 200 ms
            // out, so only one copy is ever pending.
            audioRecorderState = 0;
            recordHandler.removeCallbacks(recorderStartTask);
            recordHandler.postDelayed(recorderStartTask, 200);
        } 
        catch (Exception e) {
        	ACRA.getErrorReporter().handleException(e);
        }
    }

    
    final void saveToDrive(String filePath, String sessionTag, String title, String mimeType) {  // initiate save to Google Drive.
        try {
            // requireNonNull makes a missing Drive client throw here. The catch shows the error as
            // a toast through runOnUiThread, so it appears on the UI thread even when this runs
            // elsewhere.
            driveClient.enqueue(new UploadTask(Objects.requireNonNull(driveClient), sessionTag, mimeType, title, filePath));
            driveClient.uploadNext();
        } 
        catch (Exception e) {
            String errorTxt = "Error saving to GDrive. Error=" + e.toString();
            runOnUiThread(new AppToastRunnable(this, errorTxt));
            ACRA.getErrorReporter().handleException(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A fixed entry keeps the saved-state bundle from being empty before the superclass adds
        // its own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
        	// Unregistering first leaves exactly one registration of the listener. This step is
        	// skipped while monitoring, so sensing is not interrupted.
        	if(!monitoring && sensorManager != null) {
	            sensorManager.unregisterListener(sensorListener);
	            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
        	}

            // When Play services are missing or need an update, their own error dialog is shown.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (resultCode != ConnectionResult.SUCCESS) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0).show();
            }
            // The Drive client reconnects on resume when it exists and its mode is 0 or more.
            if (driveClient != null && driveClient.getMode()>=0) // active drive connect.
                driveClient.getClient().connect();
        }
        catch (Exception e) {
        }
    }

    
    /**
     * Stops monitoring, recording, location updates and the sensor listener.
     */
    private void stopSensing() {
        try {
            // Monitoring is stopped through toggleMonitoring when it is on. The rest runs once
            // that stop succeeds, or at once when monitoring was already off.
            if (!monitoring || this.toggleMonitoring()) {
                if (recording)
                    this.toggleRecording(); // stop any recording.
                // The location manager and fix are dropped, so the next recording asks for a new
                // one.
                if (locationManager != null) {
                    if (locationListener != null) locationManager.removeUpdates(locationListener);
                    locationManager = null;
                    lastLocation = null;
                }
                monitoring = false;
                if (sensorManager != null) sensorManager.unregisterListener(sensorListener);
            }
        }
        catch (Exception e) {
        }
    }

    
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // With keepRunningWhenOff, sensing and the Drive connection continue while paused. The
            // camera preview stops in either case.
            if (!keepRunningWhenOff) {
                this.stopSensing();
                if(driveClient !=null) driveClient.getClient().disconnect();
          }
            if (cameraOn) {
                this.stopCameraPreview();
            }
        }
        catch (Exception e) { }
    }

    
    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Sensing stops unless keepRunningWhenOff is set and monitoring is on.
            if (!keepRunningWhenOff) {
                this.stopSensing();
            } else if(!monitoring)
                this.stopSensing();

            // un-register the sensor listener when not monitoring.
    		if (!monitoring && sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
    		}	

            // Any camera still held is released here, with its preview callback cleared before the
            // release.
            if(camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null); 
                camera.release();
                camera = null;		
            }
        } 
        catch (Exception e) {
        }  
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Full teardown regardless of keepRunningWhenOff. The billing service is unbound
            // because onCreate bound it.
            stopSensing();
            
            if(driveClient !=null) {
            	driveClient.getClient().disconnect();
           	}

            // un-register the sensor listener.
            if(sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
                sensorManager = null;	
            }
            
            if (ledsLayout != null)
            	ledsLayout.finalize();

            if (billingIntent != null)
            	unbindService(serviceConnection);
        }
        catch (Exception e) { }
    }

    final void snapPicture() {
        try {
            if (camera != null) {
                // The snap button is disabled before the shot, so a second press cannot start
                // another capture while this one runs.
                snapButton.setEnabled(false);
                Camera.Parameters parameters = camera.getParameters();
                // GPS tags are written only when there is a fix. The timestamp is stored in
                // seconds, so 5000 ms becomes 5.
                if (lastLocation != null) {
                    parameters.setGpsLatitude(lastLocation.getLatitude());
                    parameters.setGpsLongitude(lastLocation.getLongitude());
                    parameters.setGpsAltitude(lastLocation.getAltitude());
                    parameters.setGpsTimestamp(lastLocation.getTime() / 1000);
                    camera.setParameters(parameters);
                }
                System.gc();
                // The shutter and raw callbacks are null, so only the JPEG data reaches
                // pictureCallback.
                camera.takePicture(null, null, pictureCallback);
            }
        }
        catch (Exception e) {
            errorLogger.postLog(androidId, "EntitySensorPro", "Error", errorLogger.buildErrorMessage(e, "Error in snapPicture()"));
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("Error saving picture");
            dlg.setMessage("Error=" + e.toString());
            dlg.setNeutralButton("Close", null);
            dlg.show();
        }
    }

}
