/*
 * Shows a recording session's CSV data files as groups of an expandable list, each with the audio
 * recordings named after it as children. It acts on the chosen rows: open, play, share, send to
 * SoundCloud, upload to Google Drive, delete and edit notes. setSessionStore has to be called
 * before the dialog is shown, because onCreate and reloadFiles read sessionStore. Selection lives
 * in selectedGroup and selectedFile, which the separate click, collapse and delete listeners read
 * and write. reloadFiles replaces the adapter and clears selectedFile. Most failures are caught
 * and reported through ACRA or the message view.
 */
package com.calnerix.EntitySensorPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.acra.ACRA;

public final class FileBrowserDialog extends Dialog implements View.OnClickListener {
	/**
	 * The Drive client is created only when the GDRIVE module is enabled for the app's products;
	 * otherwise gDriveClient stays null and onCreate hides the Drive button.
	 */
	public FileBrowserDialog(Context c, Activity a, BillingManager bm) {
		super(c);
		context = c;
		activity = a;
		helper = bm;
		// The activity's application must be a MyApplication, or this cast throws.
		app = (MyApplication)activity.getApplication();

		if (BillingManager.isModuleEnabled(app.getProducts(), Module.GDRIVE)) {
			bm.loadAccountSettings();
			gDriveClient = new DriveUploader(a, bm.uploadMode);
		}
	}
	/**
	 * Set from the store in reloadFiles and joined directly to file names, so the paths built here
	 * depend on it ending in a separator.
	 */
	String sessionDir;
	RecordingFiles sessionStore;
	TextView messageView;
	FileListAdapter fileAdapter;
	EditText sessionNameInput = null;
	/**
	 * Stops showSessionDialog from stacking a second session dialog; the save and cancel listeners
	 * reset it.
	 */
	Boolean dialogOpen = false;
	private ExpandableListView fileList;
	private Spinner sessionSpinner;
	private ArrayAdapter<String> sessionAdapter;
	private ImageButton playButton, soundCloudButton;
	ImageButton gDriveButton;
	private String sessionName;
	private final String filenamePattern = "[^\\/?*:;{}()&%$#@!\\[\\]/,<>\\\\\\\"]+";
	public Exception lastError = null;
	/**
	 * Row map (NAME, LEN, DATE) of the chosen recording, or null; setButtonsEnabled(false) clears
	 * it.
	 */
	Map<String,String> selectedFile;
	/**
	 * Index of the last clicked group in the adapter; it stays -1 until a group is clicked.
	 */
	int selectedGroup = -1;
	private boolean useRingDroid = true;
	/**
	 * Cleared for the rest of this dialog's life once the RingDroid editor intent cannot be
	 * handled.
	 */
	private boolean ringDroidAllowed = true;
	Context context;
	Activity activity;
	DriveUploader gDriveClient;

	/**
	 * Keeps the store's current session name so onCreate can apply it again and select it in the
	 * spinner.
	 */
	public final void setSessionStore(RecordingFiles sessionStore) {
		try {
			this.sessionStore = sessionStore;
			sessionName = this.sessionStore.getSessionName();
		}catch (Exception e) {
			ACRA.getErrorReporter().handleException(e);
		}
	}
	
	private BillingManager helper;
	private MyApplication app;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.filedialog);

			messageView = (TextView) findViewById(R.id.txtFDMessage);
			// The name saved by setSessionStore is set on the store again before the spinner and
			// the list are built from it.
			String sName = sessionName;
			sessionStore.setSession(sName);
			fileList = (ExpandableListView) findViewById(R.id.lvFDFiles);
			sessionSpinner = (Spinner) findViewById(R.id.spinSessions);

			// Set buttons
			View btn;
			btn = findViewById(R.id.btnFDOpen);
			btn.setOnClickListener(this);
			btn = findViewById(R.id.btnFDDelete);
			btn.setOnClickListener(this);
			playButton = (ImageButton) findViewById(R.id.btnFDPlay);
			playButton.setOnClickListener(this);
			soundCloudButton = (ImageButton) findViewById(R.id.btnFDSoundCloud);
			soundCloudButton.setOnClickListener(this);	
			gDriveButton = (ImageButton) findViewById(R.id.btnFDGDrive);
			gDriveButton.setOnClickListener(this);	
			btn = findViewById(R.id.btnFDSend);
			btn.setOnClickListener(this);
			btn = findViewById(R.id.btnFDNotes);
			btn.setOnClickListener(this);

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

			useRingDroid = settings.getBoolean("UseRingDroid", true);
			
			// Without mounted storage, tryRingDroid returns false and playback always uses the
			// built-in player.
			if (!sessionStore.isStorageMounted()) {
				useRingDroid = false;
			}
			
			if (!BillingManager.isModuleEnabled(app.getProducts(), Module.GDRIVE)) {
				gDriveButton.setVisibility(View.GONE);
			}else {
				gDriveButton.setVisibility(View.VISIBLE);
			}

			// Populate session spinner
			SessionSelectedListener sessionSelectedListener = new SessionSelectedListener(this);
			sessionSpinner.setOnItemSelectedListener(sessionSelectedListener);
			refreshSessionSpinner(sName);

			reloadFiles();

			// Assign listeners
			fileList.setOnGroupCollapseListener(groupCollapseListener);
			fileList.setOnChildClickListener(childClickListener);
			fileList.setOnGroupClickListener(groupClickListener);
		}catch (Exception e) {
			ACRA.getErrorReporter().handleException(e);
			Toast.makeText(context, "Error loading File Dialog!", Toast.LENGTH_LONG).show();
			helper.sendErrorReport(helper.getAndroidId(), "Error loading File Dialog", context, e);
		}


	}

	/**
	 * Rebuilds the list from disk: each CSV from the store becomes a group, and its children are
	 * the non-empty files in sessionDir that AudioFileFilter matches. childData gets one list per
	 * group, even an empty one, because the adapter pairs child lists with groups by index. The
	 * Drive, play and SoundCloud buttons are turned off because no row is selected in the new
	 * adapter.
	 */
	public final void reloadFiles() {
		try {
			gDriveButton.setImageResource(R.drawable.google_drive_grey);
			gDriveButton.setEnabled(false);
			List<Map<String, String>> groupData = new ArrayList<>();
			List<List<Map<String, String>>> childData = new ArrayList<>();
			sessionDir = sessionStore.getSessionDir();
			Map<String, String> curGroupMap;

			File[] emfFiles = sessionStore.listCsvFiles();
			if (emfFiles != null) {
				for (File f: emfFiles) {
					curGroupMap = new HashMap<>();
					groupData.add(curGroupMap);
					curGroupMap.put("NAME", f.getName()); 
					// The size rounds down and then adds one: 0 bytes gives "1 kb", 1500 gives "2
					// kb" and 2048 gives "3 kb".
					curGroupMap.put("LEN", (f.length() / 1024 + 1) + " kb");
					// DATE uses a 12-hour clock with no AM/PM, so 3:05 and 15:05 both show as
					// 03:05.
					curGroupMap.put("DATE", DateFormat.format("MM/dd/yy hh:mm", f.lastModified()).toString());

					List<Map<String, String>> childList = new ArrayList<>();
					File dir = new File(sessionDir);
					File[] evpFiles = dir.listFiles(new AudioFileFilter(this, f.getName()));
					if (evpFiles != null) {
						for (File e:evpFiles) {
							Map<String, String> curChildMap = new HashMap<String, String>();
							if (e.length() > 0) { 
							childList.add(curChildMap);
							curChildMap.put("NAME", e.getName());
							curChildMap.put("LEN", (e.length() / 1024 + 1) + " kb");
							curChildMap.put("DATE",DateFormat.format("MM/dd/yy hh:mm", e.lastModified()).toString());
							}
						}

					}
					childData.add(childList);
				}	
			}
			setButtonsEnabled(false);

			fileAdapter = new FileListAdapter(context, groupData, childData);
			fileList.setAdapter(fileAdapter);
		}catch (Exception e) {
			ACRA.getErrorReporter().handleException(e);
		}
	}

	/**
	 * Lists the session directories from the store plus a trailing "<New>" entry and selects
	 * currentSession by its position; a name that is not in the list gives indexOf -1.
	 */
	public final void refreshSessionSpinner(String currentSession) {
		try {
			ArrayList<String> sessions = sessionStore.listSessionDirs();
			sessions.add("<New>");
			sessionAdapter = new ArrayAdapter<>(context, R.layout.sessionspinnerlayout, sessions);
			sessionSpinner.setAdapter(sessionAdapter);
			sessionSpinner.setSelection(sessions.indexOf(currentSession));
		}catch (Exception e) {
			ACRA.getErrorReporter().handleException(e);
		}

	}
	/**
	 * The listener fields are built at construction time and attached to the list in onCreate.
	 */
	final public ExpandableListView.OnGroupCollapseListener groupCollapseListener = new GroupCollapseHandler(this);

	/**
	 * Turns play and SoundCloud on or off together, with coloured or grey icons; turning them off
	 * also drops selectedFile, so a disabled state never leaves an old selection behind.
	 */
	void setButtonsEnabled(boolean b) {
		if(b) {
			playButton.setImageResource(R.drawable.ic_menu_play_multi);
			soundCloudButton.setImageResource(R.drawable.soundcloud);
		} else {
			playButton.setImageResource(R.drawable.ic_menu_play_multi_grey);
			soundCloudButton.setImageResource(R.drawable.soundcloud_grey);
			selectedFile = null;
		}
		playButton.setEnabled(b);	
		soundCloudButton.setEnabled(b);	
	}

	/**
	 * Opens the create or edit session dialog unless one is already open. For an edit (newSession
	 * false) the name is filled in and locked and the notes file is loaded. OK goes to
	 * SessionSaveListener and Cancel to CancelSessionListener, and both of them clear dialogOpen.
	 */
	public final void showSessionDialog(final boolean newSession) {
		try {

			if (!dialogOpen) {
				dialogOpen = true;
				String titleMessage = context.getString(R.string.session_dialog_title);
				LayoutInflater li = LayoutInflater.from(context);
				View sessionDialogView = li.inflate(R.layout.session_dialog, null);

				sessionNameInput = (EditText)sessionDialogView.findViewById(R.id.txtSessDlgName);
				sessionNameInput.addTextChangedListener(new FilenameWatcher(this));		

				if (!newSession) {
					titleMessage = context.getString(R.string.session_dialog_edit_title);
					TextView lblSessDlg01 = (TextView)sessionDialogView.findViewById(R.id.lblSessDlg01);
					lblSessDlg01.setText("Session name:");
					sessionNameInput.setText(sessionStore.getSessionName());
					sessionNameInput.setEnabled(false);
					EditText notesInput = (EditText)sessionDialogView.findViewById(R.id.txtSessDlgNotes);
					CharSequence notes = readNotes(sessionStore.getNotesPath());
					notesInput.setText(notes.toString());
				}

				new AlertDialog.Builder(context)
				.setTitle(titleMessage)
				.setView(sessionDialogView)
				.setPositiveButton(R.string.ok_button, new SessionSaveListener(this, sessionDialogView))
				.setNegativeButton(R.string.cancel_button, new CancelSessionListener(this))
				.show();
			}
		}catch (Exception e) {
		}
	}


	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFDOpen:
			try {
				// Open needs a selected group and passes its CSV path and the session directory to
				// WebPage.
				if (selectedGroup >= 0) {
					Intent i = new Intent(context, WebPage.class);
					String f = fileAdapter.getGroupItem(selectedGroup).get("NAME");
					i.putExtra("com.calnerix.EntitySensorPro.file", sessionDir + f);
					i.putExtra("com.calnerix.EntitySensorPro.extDir", sessionDir);
					context.startActivity(i);
				}else {
					Toast.makeText(context, "Select an EMF file first!", Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e) {
				messageView.setText("Error:" + e.toString());
			}
			break;
		case R.id.btnFDSend:
			shareFiles();
			break;
		case R.id.btnFDPlay:
			try {
				if (selectedFile != null ) {
					// RingDroid is tried first; the built-in player, with its background dimmed to
					// 0.2, is used only when tryRingDroid returns false.
					if (!tryRingDroid()) {
						PlayerDialog player = new PlayerDialog(context);
						WindowManager.LayoutParams lp = player.getWindow().getAttributes();
						lp.dimAmount=0.2f;
						player.getWindow().setAttributes(lp);
						player.open(sessionDir, selectedFile.get("NAME"));
						player.setTitle(null);
						player.show();
					}
				}else {
					Toast.makeText(context, "Select an EVP file first!", Toast.LENGTH_SHORT).show();	
				}
			}catch (Exception e) {
				messageView.setText("Error:" + e.toString());
			}


			break;
		case R.id.btnFDGDrive:
			// Uploads run on a new thread; GDriveUploadTask sends only the groups whose CHECK is
			// true.
			Thread uploadThread = new Thread(new GDriveUploadTask(this));
			uploadThread.start();
			break;
		case R.id.btnFDSoundCloud:
			try {
				// If the SoundCloud app is missing, or older than versionCode 22, the user gets an
				// install prompt instead.
				if (!isSoundCloudInstalled()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					AlertDialog dialog = builder
							.setTitle(R.string.sc_app_not_found)
							.setMessage(R.string.sc_app_not_found_message)
							.setPositiveButton(android.R.string.yes, new SoundCloudInstallListener(this))
							.setNegativeButton(android.R.string.no, new DialogCancelListener(this)).create();
					dialog.show();
				} else {
					// The title joins the session name and the recording name with "-", for
					// example "Night1-Night1_2.3gp".
					String soundCloudTitle = sessionStore.getSessionName() + "-" + selectedFile.get("NAME");
					String soundCloudDesc = "Entity Sensor Pro EVP - " + sessionStore.getSessionName() + "-" + selectedFile.get("NAME");
					String soundCloudTags = "Entity Sensor Pro";
					String soundCloudGenre = "EVP";
					String fileName = sessionDir + selectedFile.get("NAME");
					Intent shareIntent = new Intent("com.soundcloud.android.SHARE")
					.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)))
					.putExtra("com.soundcloud.android.extra.title", soundCloudTitle)
					.putExtra("com.soundcloud.android.extra.description", soundCloudDesc)
					.putExtra("com.soundcloud.android.extra.public", true)
					.putExtra("com.soundcloud.android.extra.tags", new String[]{soundCloudTags})
					.putExtra("com.soundcloud.android.extra.genre", soundCloudGenre);
					// Request code 2 marks the SoundCloud share; RingDroid uses 1.
					try {
						((Activity) context).startActivityForResult(shareIntent, 2);
					}
					catch (ActivityNotFoundException e) {
						messageView.setText("Error:" + e.toString());
					}
				}
			}catch (Exception e) {
				messageView.setText("Error:" + e.toString());
			}

			break;
		case R.id.btnFDDelete:
			try {
				// Delete asks first; with a recording selected, only that file is named, otherwise
				// the whole group is.
				if (selectedGroup >= 0) {
					String delText;
					DeleteConfirmListener dialogClickListener = new DeleteConfirmListener(this);
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					if (selectedFile != null) {
						delText = "Are you sure you want to Delete the EVP File '" + selectedFile.get("NAME") + "'?";
					}else {
						delText = "Are you sure you want to Delete the all files under the Session '" + fileAdapter.getGroupItem(selectedGroup).get("NAME") + "'?";
					}
					// The same listener handles Yes and No; only Yes deletes.
					builder.setMessage(delText).setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
				}
			}catch (Exception e) {
			}
			break;
		case R.id.btnFDNotes:
			try {
				showSessionDialog(false);
			}catch (Exception e) {
			}
			break;
		}
	}
	/**
	 * True only when the SoundCloud package is installed with versionCode 22 or higher; a package
	 * that is not found gives false.
	 */
	private boolean isSoundCloudInstalled() {
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo("com.soundcloud.android",
					PackageManager.GET_META_DATA);
			return info != null && info.versionCode>=22;
		}
		catch (final PackageManager.NameNotFoundException ignored) {}
		return false;
	}

	/**
	 * Returns true when it handled the Play click, either by launching RingDroid or by showing the
	 * no-selection toast. It returns false when the caller should open the built-in player:
	 * RingDroid is off, the file is .mp4, no app takes the intent, or an exception occurred. For
	 * example, "a_1.3gp" opens RingDroid with request code 1, while "a_1.mp4" falls back to the
	 * built-in player.
	 */
	private boolean tryRingDroid() {
		boolean result = false;
		if (useRingDroid && ringDroidAllowed) {
			try {
				if (selectedFile != null) {
					String file = selectedFile.get("NAME");
					if (!file.toLowerCase().endsWith(".mp4")) {
						Uri fileUri = Uri.parse(sessionDir + file);
						Intent intent = new Intent(Intent.ACTION_EDIT,  fileUri);
						intent.putExtra("was_get_content_intent", false);
						intent.setClassName("com.ringdroid", "com.ringdroid.RingdroidEditActivity");
						if (!helper.canHandleIntent(intent)) {
							// Remembered, so later plays skip the check and go straight to the
							// built-in player.
							ringDroidAllowed = false;
							return result;
						}
						((Activity) context).startActivityForResult(intent, 1);
						result = true;
					}
				}else {
					Toast.makeText(context, "Select an EVP file first!", Toast.LENGTH_SHORT).show();	
					result = true;
				}
			}catch (Exception e) {
				messageView.setText("Error:" + e.toString());
			}

		}
		return result;
	}
	private void shareFiles() {
		try {
			if (selectedGroup >= 0) {
				Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE); 
				String subject = "Entity Sensor Files :" + sessionStore.getSessionName(); 
				intent.putExtra(Intent.EXTRA_TEXT, "Here are the Entity Sensor Pro files.\n" );
				intent.putExtra(Intent.EXTRA_SUBJECT, subject ); 
				intent.setType("message/rfc822"); 
				Map<String,String> group = fileAdapter.getGroupItem(selectedGroup);
				ArrayList<Uri> uris = new ArrayList<>(); 
				uris.add(Uri.parse("file://" + sessionDir + group.get("NAME")));
				int len = fileAdapter.getChildrenCount(selectedGroup);
				for (int i=0; i < len; i++) {
					Map<String,String> child = fileAdapter.getChildItem(selectedGroup, i);
					if (child != null) { 
						uris.add(Uri.parse("file://" + sessionDir + child.get("NAME")));
					} 
				}
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris); 
				this.context.startActivity(Intent.createChooser(intent, "Send EMF Files"));
			}else {
				Toast.makeText(context, "Select an EMF file first!", Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e) {
			messageView.setText("Send Error:" + e.toString());
		}

	}

	final public ExpandableListView.OnChildClickListener childClickListener = new ChildClickHandler(this);
	final public ExpandableListView.OnGroupClickListener groupClickListener = new GroupClickHandler(this);

	/**
	 * Returns an empty builder on IOException, never null, so callers can call toString directly.
	 * Lines are joined with '\n' and the last one gets none, since writeNotes' println adds it.
	 */
	private static CharSequence readNotes(String file) {
		FileInputStream is = null;
		StringBuilder sb;
		try {
			is = new FileInputStream(file);
			sb = new StringBuilder();
			String line;
			// DataInputStream.readLine reads one byte per char, with no charset, until a line end
			// or the end of the file.
			while ((line = new DataInputStream(is).readLine()) != null) {
				sb.append(line).append('\n');
			}
			if (sb.length() > 0) sb.setLength(sb.length() - 1);
		} catch (IOException e) {
			sb = new StringBuilder("");
		} finally {
			closeQuietly(is);
		}
		return sb;
	}

	private static void closeQuietly(Closeable is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			} 
		}
	}
	/**
	 * Replaces the file with the notes plus the line separator from println; null notes write
	 * nothing and leave the file as it was, and write errors are ignored.
	 */
	static void writeNotes(String file, CharSequence notes) {
		FileOutputStream os = null;
		if (notes != null) {
			try {
				os = new FileOutputStream(file);
				PrintStream out = new PrintStream(os);
				out.println(notes);
			} catch (IOException e) {
			} finally {
				closeQuietly(os);
			}
		}
	}

	/**
	 * Picks the MIME type and label from the extension, with later checks winning, and queues the
	 * file on the Drive client without starting it; GDriveUploadTask calls uploadNext afterwards.
	 * "run.csv" gives text/csv and "EMF data", while an unlisted extension keeps audio/mpeg and
	 * "Data file".
	 */
	void uploadFile(String path) {
		try {
			String mime = "audio/mpeg";
			String type = "Data file";
			if (path.toLowerCase().endsWith(".jpg")) {
				mime = "image/jpeg";
				type = "image";
			}
			if (path.toLowerCase().endsWith(".csv")) {
				mime = "text/csv";
				type = "EMF data";
			}
			if (path.toLowerCase().endsWith(".mp4") || path.toLowerCase().endsWith(".mp3")  || path.toLowerCase().endsWith(".3gp")){
				mime = "audio/mpeg";
				type = "EMF audio";
			}

			String fn = new File(path).getName();
			gDriveClient.enqueue(new UploadTask(gDriveClient, fn, mime, type, path));
		}catch (Exception e) {
			ACRA.getErrorReporter().handleException(e);
			String msg = "Error uploading to GDrive:" + e.toString();
			// This runs on the upload thread, so the message is posted to the UI thread.
			activity.runOnUiThread(new ErrorMessageRunnable(this, msg));
		}

	}

}
