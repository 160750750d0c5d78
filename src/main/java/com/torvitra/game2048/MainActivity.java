/*
 * Runs the main screen of a 2048-style game. It swaps a main-menu page and a game-board page
 * inside one surface layout, keeps settings and the unfinished board in this activity's private
 * SharedPreferences, and loads or submits high-score tables over HTTP on a background thread.
 * onCreate reads the preferences, applies the language, configures the ad parameters, shows the
 * menu and starts a records fetch. The records thread writes the shared table fields while holding
 * a lock on the activity, then posts "REFRESH" handler messages so the menu redraws. Child
 * activities for difficulty, language, score and vote report their choice back through the result
 * code in onActivityResult.
 */
package com.torvitra.game2048;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.torvitra.game2048.score.Record;
import com.torvitra.game2048.score.RecordTransport;
import com.torvitra.game2048.utils.AppUtils;
import com.torvitra.game2048.utils.FontsCache;
import com.qcervol.mypubli.jdk.AppParams;
import com.qcervol.mypubli.jdk.PubliInterface;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Implements AppActivity callbacks such as onGameEnd and refresh(Bundle), and receives
 * PubliInterface events from AppParams through onHandle.
 */
public class MainActivity extends Activity implements AppActivity, PubliInterface {

	public static final String APP_PACKAGE = "com.torvitra.game2048";
	
	/**
	 * Store link built from the package name; shareToSocialApps puts it in place of #LINK# in the
	 * share text.
	 */
	public static final String GOOGLE_PLAY="https://play.google.com/store/apps/details?id="+APP_PACKAGE;
	public static final String RECORDS_URL = "http://records.example/recordsweb2";
	/**
	 * Holds one game code per difficulty level, read only through getCodiRecord, which clamps the
	 * index so the last code also serves any level above 5.
	 */
	public static final String CODI_RECORDS[]={"2048v2_128","2048v2_512","2048v2_1024","2048v2_2048","2048v2_4096","2048v2"};
	
	public static final String SETTING_DIFICULTAT = "com.torvitra.game2048.dificultat";
	public static final String SETTING_CONTADOR_PARTIDES = "com.torvitra.game2048.partides";
	public static final String SETTING_GOOGLE_PLAY_VOTED="com.torvitra.game2048.votat";
	public static final String SETTING_PLAYER_NAME = "com.torvitra.game2048.player";
	public static final String SETTING_MAX_SCORE = "com.torvitra.game2048.maxscorev2";
	public static final String SETTING_IDIOMA = "com.torvitra.game2048.idioma";
	public static final String SETTING_AUDIO = "com.torvitra.game2048.audio";
	/**
	 * Used as a prefix only: each level's best record is stored under this key plus "_" plus that
	 * level's game code.
	 */
	public static final String SETTING_MY_RECORD = "com.torvitra.game2048.myrecordv2";
	public static final String SETTING_PARTIDA = "com.torvitra.game2048.partidav2";
	public static final String SETTING_TAMANY = "com.torvitra.game2048.tamany";
	/**
	 * Key for the per-install user id, which onCreate generates once and reuses on later runs.
	 */
	public static final String SETTING_UUID = "com.torvitra.game2048.uuid";
	public static final int MAX_SCORES=5;
	
	/**
	 * These indices address CODI_IDIOMES and IDIOMES_DRAWABLE, so their values must keep matching
	 * the array order 0..6.
	 */
	public static final int IDIOMA_CATALA = 0;
	public static final int IDIOMA_ESPANYOL = 1;
	public static final int IDIOMA_ANGLES = 2;
	public static final int IDIOMA_ITALIA = 3;
	public static final int IDIOMA_FRANCES=4;
	public static final int IDIOMA_ALEMANY=5;
	public static final int IDIOMA_PORTUGUES=6;
	
	/**
	 * page starts at -1, so the first refresh(PAGE_MAIN_MENU) always counts as a page change and
	 * inflates the layout.
	 */
	public static final int PAGE_MAIN_MENU=0;
	public static final int PAGE_GAME=1;
	/**
	 * Means "no choice" as a result code, and "no score" when passed to onGetRecords, where any
	 * score below zero sends no score fields.
	 */
	public static final int RETURN_NONE=-1;
	
	/**
	 * Request codes for startActivityForResult; CONTINUE_GAME, RECORD_SAVE and RECORD_DONT_SAVE
	 * are result codes answering REQUEST_GAME_SCORE.
	 */
	public static final int REQUEST_DIFICULTAT=1;
	public static final int CONTINUE_GAME=2;
	public static final int REQUEST_GAME_SCORE=3;
	public static final int REQUEST_EXTENDED_BANNER=4;
	public static final int REQUEST_IDIOMA=5;
	public static final int REQUEST_VOTAR=6;
	/**
	 * Result codes from the vote screen; only VOTAR and JA_HE_VOTAT set googlePlayVoted, so
	 * UN_ALTRE_DIA lets the prompt appear again.
	 */
	public static final int GOOGLE_PLAY_VOTAR=1;
	public static final int GOOGLE_PLAY_UN_ALTRE_DIA=2;
	public static final int GOOGLE_PLAY_JA_HE_VOTAT=3;
	
	/**
	 * RECORD_DONT_SAVE equals Activity.RESULT_CANCELED (0), so leaving the score screen without a
	 * choice takes the no-save path.
	 */
	public static final int RECORD_DONT_SAVE=0;
	public static final int RECORD_SAVE=1;
	
	/**
	 * The current page is inflated into surface; the two ad surfaces are handed to AppParams.
	 */
	private LinearLayout surface;
	private LinearLayout publiSurfaceTop;
	private LinearLayout publiSurfaceBottom;
	/**
	 * Set to this in onCreate; the records thread and the synchronized refreshMainMenu both lock
	 * on it.
	 */
	private MainActivity activity;
	
	private GameView gameView;
	
	private AppHandler handler;
	
	private SharedPreferences settings;
	
	private Gson json;
	
	private AppParams appParams;
	/**
	 * True between onResume and onPause; isInFront reports it.
	 */
	private boolean appFocused;
	
	/**
	 * Difficulty index 0..5; it also indexes the menu options, targetScoreLogos and, after
	 * clamping, CODI_RECORDS.
	 */
	private int dificultat;	
	private int page;
	private int partides;
	/**
	 * JSON of an unfinished board, or null when none is saved; a non-null value shows the Continue
	 * button and is passed to the new GameView.
	 */
	private String partida;
	private int idioma;
	private boolean audio;
	private String name;
	private int maxScore;
	/**
	 * While a fetch runs, records is null. Afterwards it holds the table for the chosen level, or
	 * an empty array if nothing arrived.
	 */
	private Record records[];
	/**
	 * currentRecord is the server's line for this user; myRecord is the best record stored locally
	 * for a level.
	 */
	private Record currentRecord;
	private Record myRecord;
	private boolean googlePlayVoted;
	private UUID userUUID;
	private String idUser;
	/**
	 * Session id sent with each records request and replaced whenever a response carries a new
	 * one.
	 */
	private String sessionIdRecords;
	
	/**
	 * While true, the main menu shows the progress view instead of the records table.
	 */
	private boolean recordsWorking;
	
	private SoundPool soundPool;
	private int scoreSound;
	
    /**
     * Precomputed dp-to-pixel values for 0..MAX_SIZES-1, filled once in initSizes.
     */
    public int[] sizeInPx;   // array of size up to 200dp
    private float SCALE;
    private final int MAX_SIZES=200;
    
    /**
     * Ad-network defaults used only when AppParams reports debug mode; otherwise resource integers
     * apply.
     */
    private final int DEFAULT_PUBLI_NETWORK = 3;
    private final int DEFAULT_INTERSTITIAL = 3;
    private final int DEFAULT_POPUP = 3;
	
	public final String CODI_IDIOMES[]={"CA","ES","EN","IT","FR","DE","PT"};
	public final int IDIOMES_DRAWABLE[]={R.drawable.idioma_ca,R.drawable.idioma_es,R.drawable.idioma_en,R.drawable.idioma_it,R.drawable.idioma_fr,0,R.drawable.idioma_pt};
	
	/**
	 * Indexed by dificultat, so it needs one drawable per difficulty level 0..5.
	 */
	private static int[] targetScoreLogos = {
		R.drawable.game_128,
		R.drawable.game_512,
		R.drawable.game_1024,
		R.drawable.game_2048,
		R.drawable.game_4096,
		R.drawable.game_8192
	};
	
	/**
	 * Sets every field to a neutral value; onCreate overwrites most of them from the preferences.
	 */
	public MainActivity() {
		surface=null;
		publiSurfaceTop = null;
		publiSurfaceBottom=null;
		activity=null;
		gameView=null;
		handler=null;
		settings=null;
		json=null;
        appParams = null;
        appFocused=false;
		dificultat=2;
		page=-1;
		partides=0;
		partida=null;
		idioma=0;
		audio=true;
		name=null;
		maxScore=0;
		records=null;
		currentRecord=null;
		myRecord=null;
		googlePlayVoted=false;
		userUUID=null;
		idUser=null;
		sessionIdRecords=null;
		recordsWorking=false;
		soundPool = null;
		scoreSound = 0;
        sizeInPx = null;
        SCALE=0;
	}

	/**
	 * The order matters here. The Gson instance and settings must exist before the records fetch,
	 * and appParams must be built before changeIdioma and the getDefault* helpers, because both
	 * use it.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
        setFonts(findViewById(R.id.actionBarAppName));
		activity=this;
		initSizes(getResources().getDisplayMetrics().density);
		
		//inicialitzem el gson
        json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        
        //restaurem les configuracions (preferencies) de l'aplicacio
        String lang = StringUtils.toLowerCase(getResources().getConfiguration().locale.getLanguage());
        // Maps the device language to a supported index; any language not listed, German included,
        // falls back to English.
        int defaultIdioma=0;
        if (lang.equals("es")) defaultIdioma=IDIOMA_ESPANYOL;
        else if (lang.equals("ca")) defaultIdioma=IDIOMA_CATALA;
        else if (lang.equals("it")) defaultIdioma=IDIOMA_ITALIA;
        else if (lang.equals("pt")) defaultIdioma=IDIOMA_PORTUGUES;
        else if (lang.equals("fr")) defaultIdioma=IDIOMA_FRANCES;
        else if (lang.equals("en")) defaultIdioma=IDIOMA_ANGLES;
        else defaultIdioma=IDIOMA_ANGLES;
        
        // getPreferences(MODE_PRIVATE) uses this activity's own preferences file, so every setting
        // key is read and written there.
        settings=getPreferences(MODE_PRIVATE);
        idioma=settings.getInt(SETTING_IDIOMA,defaultIdioma);
        audio=settings.getBoolean(SETTING_AUDIO,true);
        // First run starts at difficulty 3, overriding the constructor's 2.
        dificultat=settings.getInt(SETTING_DIFICULTAT,3);
        partides=settings.getInt(SETTING_CONTADOR_PARTIDES,0);
        googlePlayVoted=settings.getBoolean(SETTING_GOOGLE_PLAY_VOTED,false);
        partida = settings.getString(SETTING_PARTIDA,null);
                        
        name = settings.getString(SETTING_PLAYER_NAME,null);
        maxScore = settings.getInt(SETTING_MAX_SCORE,0);
        
		idUser = settings.getString(SETTING_UUID,null);
		// The id is committed as soon as it is created, so the same user id goes with every
		// records request from this install.
		if (idUser == null) {
			userUUID = UUID.randomUUID();
			idUser = userUUID.toString();
			settings.edit().putString(SETTING_UUID, idUser).commit();
		} else userUUID = UUID.fromString(idUser);
        
        //recuperem els controls
        surface = (LinearLayout) findViewById(R.id.surface);
        publiSurfaceTop = (LinearLayout) findViewById(R.id.publicitatSurfaceTop);
        publiSurfaceBottom = (LinearLayout) findViewById(R.id.publicitatSurfaceBottom);

        //inicialitzem el handler
        handler=new AppHandler(this);
        
        // create AppParams
        appParams = new AppParams(this,getPackageName());
        // Each default depends on appParams.isDebug(), so these calls must come after the
        // AppParams constructor.
        appParams.setDefaultBanner(getDefaultPublicNetwork(),getString(R.string.adMobBannerId));
        appParams.setDefaultInterstitial(getDefaultInterstitial(),getString(R.string.adMobInterstitialId));
        appParams.setDefaultPopup(getDefaultPopup(), getString(R.string.adMobPopUpId), getResources().getInteger(R.integer.pupup_count), getResources().getInteger(R.integer.pupup_time));
        appParams.setDefaultPosition(1);
        appParams.setSurface(publiSurfaceTop, publiSurfaceBottom);
        // The language code is passed in lowercase, matching what changeIdioma later sends.
        appParams.setAppLanguage(StringUtils.toLowerCase(CODI_IDIOMES[idioma]));
        appParams.setDeveloper("ExampleSoft");
        appParams.setSelfPromotion(getIntent().getStringExtra("SELF_PROMOTION"));
        appParams.init();

        //actualitzem l'aplicacio amb les dades obtingudes
        changeIdioma();
        // Shows the menu first; then a read-only fetch (score RETURN_NONE) for the stored
        // difficulty fills in its table.
        refresh(PAGE_MAIN_MENU);
        onGetRecords("getRecords",null,RETURN_NONE,dificultat);
	}
	
	/**
	 * Applies the two font files to whichever of the listed ids exist inside the given view.
	 */
	private void setFonts(View view) {
		FontsCache.setTextViewFont(this, view, normalFontViews, "fonts/myriad-pro.otf");  
		FontsCache.setTextViewFont(this, view, boldFontViews, "fonts/myriad-pro-bold.otf");  
	}
	
    private int[] normalFontViews = new int []{
    		R.id.actionBarAppName,
    		R.id.scoreText,
    		R.id.gameOverLabel,
    		R.id.eNewName,
    		R.id.nomRecord,
    		R.id.idRecord,
    		R.id.scoreRecord
    };

    private int[] boldFontViews = new int []{
    		R.id.labelDificultad,
    		R.id.eDificultat,
    		R.id.btnPlay,
    		R.id.btnContinue,
    		R.id.gameOverCaption,
    		R.id.btnAccept,
    		R.id.comboCaption,
    		R.id.very_easy_label,
    		R.id.easy_label,
    		R.id.medium_label,
    		R.id.hard_label,
    		R.id.very_hard_label,
    		R.id.extrem_label,
    		R.id.btnCancel,
    		R.id.lang_ca_label,
    		R.id.lang_es_label,
    		R.id.lang_en_label,
    		R.id.lang_fr_label,
    		R.id.lang_it_label,
    		R.id.lang_pt_label,
    		R.id.scoreLabel,
    		R.id.scoreTxt,
    		R.id.recordLabel,
    		R.id.recordTxt
    };


	public Gson getJson() {return json;	}

    /**
     * Rounds each size to the nearest pixel. At scale 1.5, for example, 15 dp gives
     * (int)(22.5+0.5) = 23 px. The table is built only once.
     */
    private void initSizes(Float scale) {
    	SCALE = scale;
        if (sizeInPx == null) {
                sizeInPx = new int[MAX_SIZES];
                for (int cont=0; cont < MAX_SIZES; cont++) {
                        sizeInPx[cont] =(int) (cont * SCALE + 0.5f);  
                }
        }  
    }
	
	/**
	 * Builds a new SoundPool on every resume, because onPause releases it.
	 */
	@Override public void onResume() {
		super.onResume();
        initSound();
		appFocused=true;
		// Redraws the board when coming back to a running game.
		if (page==PAGE_GAME && gameView!=null) gameView.refresh();
	    ((MainApplication) getApplication()).getAnalytics().reportActivityStart(this);
	}
	
	/**
	 * saveConfig here stores the current board, so a game survives the activity being paused or
	 * killed.
	 */
	@Override public void onPause() {
		super.onPause();
		releaseSound();
		appFocused=false;
		saveConfig();
    	((MainApplication) getApplication()).getAnalytics().reportActivityStop(this);
	}
	
	public boolean isInFront() {
		return appFocused;
	}
	
	@Override public void onDestroy() {
		// AppParams is torn down before the activity's own destruction.
		appParams.destroy();
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * After a win it adopts the game's difficulty, and it records the max score before showing the
	 * score screen.
	 */
	@Override public void onGameEnd() {
		if (gameView.isWinner()) dificultat=gameView.getDificultat();
		maxScore=gameView.getMaxScore();
		activity.openGameScoreActivity();
	}
	
	@Override protected void onStop() {
		super.onStop();
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean res=true;
	    // Back on the menu hands off to appParams.exit; on the game page it returns to the menu.
	    // The key counts as consumed either way.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	if (page==PAGE_MAIN_MENU)  appParams.exit();
	    	else if (page==PAGE_GAME)  refresh(PAGE_MAIN_MENU);
	    } else res = super.onKeyDown(keyCode, event);
	    return res;
	}	
	
	/**
	 * Saves the settings on every finish, including the one triggered by "INTERTITIAL_COMPLITED".
	 */
	@Override public void finish() {
		saveConfig();
		super.finish();
	}
	
	/**
	 * Wraps the action, and the value when it is not empty, into a Bundle and sends it through the
	 * handler; the records thread uses this too.
	 */
	public void onHandle(AppParams sender, String action, String value) {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("action", action);
        if (StringUtils.isNotEmpty(value)) b.putString("value",value);
        msg.setData(b);
        handler.sendMessage(msg);
	}

	/**
	 * The three callbacks below always answer false.
	 */
	@Override public boolean needUpgrade() {
		return false;
	}

	@Override public boolean newPackage(String packageName) {
        return false;
	}

	@Override public boolean promoteApp(String packageName) {
        return false;
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code is the chosen difficulty index; the table is fetched again for the new
		// level.
		if (requestCode==REQUEST_DIFICULTAT) {
			if (resultCode!=RETURN_NONE)	{
				dificultat=resultCode;
				onGetRecords("getRecords",null,RETURN_NONE,dificultat);
				refresh();
			}
		} else if (requestCode==REQUEST_IDIOMA) {
			if (resultCode!=RETURN_NONE)	{
				setIdioma(resultCode);
        		refresh();
			}
		} else if (requestCode==REQUEST_EXTENDED_BANNER) {
			// Opens the package that AppParams names only when the banner screen returns
			// RETURN_NONE.
			if (resultCode==RETURN_NONE)	openPackage(appParams.getNewPackage());
		} else if (requestCode==REQUEST_GAME_SCORE) {
			// Continuing keeps the board, moves it to the next level and updates the target logo
			// to match.
			if (resultCode==CONTINUE_GAME) {
					gameView.setNextLevel();
					updateTargetLogo();
			} else {
				dificultat=gameView.getDificultat();
				if (resultCode==RECORD_SAVE) {
					String recordName = data.getStringExtra("NAME");
					// A non-empty name is remembered and saved; an empty one leaves the stored
					// name as it is and submits "noname".
					if (StringUtils.isNotEmpty(recordName)) {
						name=recordName;
						savePlayerName();
					} else recordName = "noname";
					onGetRecords("addRecord",recordName,gameView.getScore(),gameView.getDificultat());
				}
				// Saves before leaving the game page so the finished board state is stored, then
				// offers the popup.
				saveConfig();
				refresh(PAGE_MAIN_MENU);
				appParams.showPopup();
			}
		} else if (requestCode==REQUEST_VOTAR) {
			if (resultCode==GOOGLE_PLAY_VOTAR || resultCode==GOOGLE_PLAY_JA_HE_VOTAT) googlePlayVoted=true;
		} 
	}
	
	/**
	 * Clamps the level into the array range: for example, -1 gives index 0 and 9 gives index 5.
	 */
	public String getCodiRecord(int level) {
		return CODI_RECORDS[Math.min(CODI_RECORDS.length-1, Math.max(0,level))];
	}
	/**
	 * Does the whole exchange on a new thread. It clears the table under the lock and posts
	 * REFRESH so the menu shows progress, sends the parameters to RECORDS_URL/apis with a 5000 ms
	 * timeout, and parses the reply into a RecordTransport. It then updates the shared fields
	 * under the lock and posts a REFRESH.
	 */
	public void onGetRecords(final String action, final String name, final int score, final int level) {
		   Thread controlRecords = new Thread(new Runnable() {
	        	public void run() {
	        		synchronized (activity) {
	                // Clearing the table before the request means the menu shows progress, not an
	                // old level's rows.
	                recordsWorking=true;
	        		records=null;
	        		currentRecord=null;
	        		}
	                Message msg = handler.obtainMessage();
	                Bundle b = new Bundle();
	                b.putString("action", "REFRESH");
	                msg.setData(b);
	                handler.sendMessage(msg);
	        		ErrorEx error = new ErrorEx();
	        		
	        		HttpURLConnection urlConnection = null;
	            	String url=FileUtils.concatFolder(RECORDS_URL,"apis");	            
	            	Map<String,Object> params = new HashMap<String, Object>();
	            	params.put("action",action);
	            	// Asks for 20 rows, which matches the "+20" label refreshRecord gives
	            	// positions from 20 on.
	            	params.put("rows",20);
	            	if (name!=null) params.put("name",name);
	            	else params.put("name","noname");
	            	// A negative score makes this a read-only request; otherwise the score goes in
	            	// encoded form, with an MD5 value next to it.
	            	if (score>=0) {
	            		params.put("sco",CriptUtils.bookCript(String.valueOf(score),new ErrorEx()));
	            		params.put("crc",CriptUtils.md5Cript(String.valueOf(score)));
	            	}
	            	params.put("game",getCodiRecord(level));
	            	params.put("idUser",userUUID.toString());
	            	
	              	urlConnection = HttpUtils.requestUrlConnection(url, 1,HttpUtils.encodeParams(params), null, sessionIdRecords, 5000, error);
	              	String newSessionId = HttpUtils.getSessionId(urlConnection);
	              	// Keeps the previous session id when the response carries none.
	              	if (!StringUtils.isEmpty(newSessionId)) sessionIdRecords = newSessionId;
	              	InputStream in = HttpUtils.getInputStream(urlConnection,url,error);
	              	String result = null;
	              	// The body is read only when there is a stream and no earlier error.
	              	if (in!=null && error.getError()==null) {
	                    result = StreamUtils.inputStreamToString(in, "utf-8", error);
	              	}
	              	// Disconnects whatever happened earlier, before parsing.
	              	HttpUtils.disconnect(urlConnection, error);
	              	
	              	RecordTransport recordTransport = null;
	              	// Any parse failure becomes a JSON_ERROR and leaves recordTransport null, so
	              	// the update below is skipped.
	              	if (result!=null) {
	              		try {
	              			recordTransport = json.fromJson(result, RecordTransport.class);
	              		} catch (JsonSyntaxException e) {
	              			error.setError("JSON_ERROR","DESCRIPTION: Error de serialitzaci\u00f3",
	              					"CODE: SYNTAX_ERROR","EXCEPTION: "+e.getMessage());
	              		} catch (JsonIOException e) {
	              			error.setError("JSON_ERROR","DESCRIPTION: Error de serialitzaci\u00f3",
	              					"CODE: SYNTAX_ERROR","EXCEPTION: "+e.getMessage());
	              		} catch (IllegalArgumentException e) {
	              			error.setError("JSON_ERROR","DESCRIPTION: Error de serialitzaci\u00f3",
	              					"CODE: SYNTAX_ERROR","EXCEPTION: "+e.getMessage());
	              		} catch (Exception e) {
	              			error.setError("JSON_ERROR","DESCRIPTION: Error de serialitzaci\u00f3",
	              					"CODE: SYNTAX_ERROR","EXCEPTION: "+e.getMessage());
	              		}	              		
	              	}
	              	synchronized (activity) {
	              	if (error.getError()==null && recordTransport!=null) {
	              		// The table and the own line are shown only while their level is still the chosen one.
	              		if (level==dificultat) {
	              		records=recordTransport.getRecords();
	              		currentRecord=recordTransport.getRecord();
	              		}
	              		// The stored best for the fetched level is replaced by the server's line
	              		// when that line is at least as high. For example, stored 1500 and server
	              		// 2000 gives 2000 saved. This happens even when level is no longer the
	              		// chosen one.
	              		Record levelRecord=recordTransport.getRecord();
	              		myRecord=initMyRecord(settings.getString(SETTING_MY_RECORD+"_"+getCodiRecord(level),null));
	              		if (levelRecord!=null && (myRecord==null || levelRecord.getPunts()>=myRecord.getPunts())) {
	              			myRecord=levelRecord;
	              			saveRecord(myRecord,level);
	              		}
	              	}
	              	// After a failed fetch, this turns a null table into an empty array, so the
	              	// menu shows the empty line instead of progress.
	              	if (records==null) records = new Record[0];
	                recordsWorking=false;
	              	}
	              	// The game page is left alone; the menu redraws when it is next shown.
	              	if (page!=PAGE_GAME) activity.onHandle(null, "REFRESH", null);
	        	}
	        });
	        controlRecords.start();	
		}
	
	/*
	 * Recuperem el rècord de l'usuari emmagatzemat en el sistema
	 */
	private Record initMyRecord(String myRecord) {
		Record myRecObject=null;
		if (myRecord!=null) {
			try {
				myRecObject=json.fromJson(myRecord, Record.class);
			} catch (JsonSyntaxException e) {
			} catch (JsonIOException e) {
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}
		}
		return myRecObject;
	}
	
	//SETTERS
	private void setIdioma(int codiIdioma) {
		idioma=codiIdioma;
		changeIdioma();
		changePage(page);
	}
	
	//ACTUALITZADORS
	private void changeIdioma() {
		String lang = StringUtils.toLowerCase(CODI_IDIOMES[idioma]);
		appParams.setAppLanguage(lang);
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, null);
		saveConfig();
	}
	
    /**
     * Copies game state only when the view reports a change, then clears that flag so the next
     * save does no extra work. A finished game clears partida, so Continue disappears.
     */
    private void updateGameData(GameView aGameView) {
    	if (aGameView!=null && aGameView.isStateChanged()) {
    		maxScore=aGameView.getMaxScore();
    		if (!aGameView.isGameOver()) partida=aGameView.getJsonMapa(); else partida=null;
    		dificultat=aGameView.getDificultat();
    		aGameView.setStateChanged(false);
    	}
    }
    
	/**
	 * Pulls the latest game state first, so the stored board and difficulty match the screen.
	 */
	private void saveConfig() {
		updateGameData(gameView);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SETTING_IDIOMA,idioma);
		editor.putBoolean(SETTING_AUDIO,audio);
		editor.putInt(SETTING_DIFICULTAT,dificultat);
		editor.putInt(SETTING_MAX_SCORE,maxScore);
		editor.putString(SETTING_PLAYER_NAME,name);
		editor.putInt(SETTING_CONTADOR_PARTIDES,partides);
		editor.putBoolean(SETTING_GOOGLE_PLAY_VOTED,googlePlayVoted);
		editor.putString(SETTING_PARTIDA, partida);
		editor.commit();
	}
	
	/**
	 * Commits only the player name, without touching the other settings.
	 */
	public void savePlayerName() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SETTING_PLAYER_NAME,name);
		editor.commit();		
	}

	/*
	 * Emmagatzema el rècord de l'usuari
	 */
	private void saveRecord(Record rec, int level) {
		String myRecord=null;
		if (rec!=null) try {
			myRecord=activity.getJson().toJson(rec);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SETTING_MY_RECORD+"_"+getCodiRecord(level),myRecord);
		editor.commit();
	}
	
	private void openPackage(String packageName) {
		Intent intent = this.getPackageManager().getLaunchIntentForPackage(packageName);
		// Falls back to a store link when the package has no launch intent or is this app itself.
		if (intent==null || this.getPackageName().equals(packageName)) intent = new Intent( Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
		startActivity(intent);
	}
	
	/**
	 * Leaving the game page stores its state before page changes. Any page other than the two
	 * known ones leaves the surface empty.
	 */
	public void changePage(int aPage) {
		if (page==PAGE_GAME && gameView!=null) updateGameData(gameView);
		page=aPage;
		int layout=-1;
		if (aPage==PAGE_MAIN_MENU) layout=R.layout.page_main_menu;
		else if (page==PAGE_GAME) layout=R.layout.game;
		
		surface.removeAllViews();
		if (layout!=-1) {
			// Inflem la pàgina que volem mostrar en la seva capa
			View layoutPage = LayoutInflater.from(activity.getApplicationContext()).inflate(layout,surface, true);
	        setFonts(layoutPage);
		}
	}
	
	//NAVIGATION
	private void openUrl(String url) {
		if (url!=null) {
			String firstPart=StringUtils.copy(url,4);
			String newUrl = (firstPart.equalsIgnoreCase("http")?url:"http://"+url);
			Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(newUrl));
			startActivity(i);
		}
	}
	
	/**
	 * Does nothing when no game view exists; otherwise the result comes back as
	 * REQUEST_GAME_SCORE.
	 */
	public void openGameScoreActivity() {
		Intent intent = new Intent(activity, GameScoreActivity.class);
		if (gameView!=null) {
			intent.putExtra("SCORE", gameView.getScore());
			intent.putExtra("NAME", name);
			intent.putExtra("LEVEL", gameView.getGameLevel());
			intent.putExtra("WINNER", gameView.isWinner());
			activity.startActivityForResult(intent,REQUEST_GAME_SCORE);
		}
	}
	
	public void openVotaGooglePlay() {
		Intent intent = new Intent(activity,GooglePlayVoteActivity.class);
		activity.startActivityForResult(intent,REQUEST_VOTAR);
	}

	/**
	 * Replaces the #LINK# and #APP_NAME# placeholders in the share string before passing it on.
	 */
	private void shareToSocialApps() {
		String share = getResources().getString(R.string.share);
		share = StringUtils.substString(share, "#LINK#", GOOGLE_PLAY,(byte)1,0,true);
		share = StringUtils.substString(share, "#APP_NAME#", getResources().getString(R.string.app_name),(byte)1,0,true);
		AppUtils.shareToSocialApps(this,getResources().getString(R.string.app_name),share);
	}

	
    /**
     * Uses the table for 0..199 dp and computes other values directly, for example 250 dp at scale
     * 2 giving 500 px.
     */
    public int getPixels(int dips ) {
    	int cal = 0;
    	if (dips>=0 && dips < MAX_SIZES) cal = sizeInPx[dips]; else cal = (int) (dips * SCALE + 0.5f);
        return cal;
    }
    
    private void refreshButtonWord(int textId, int stringId) {
    	TextView word = (TextView) findViewById(textId);
    	if (word!=null) word.setText(stringId);
    }
    
    /**
     * Runs on every refresh, setting the texts, icons and listeners again on whatever page is
     * inflated.
     */
    private void refreshButtonPanel() {
    	refreshButtonWord(R.id.txtLanguage, R.string.btn_language);
    	refreshButtonWord(R.id.txtShare, R.string.btn_share);
    	refreshButtonWord(R.id.txtApps, R.string.btn_apps);
    	refreshButtonWord(R.id.txtAudio, R.string.btn_audio);
    	ImageView btnLanguage = (ImageView) findViewById(R.id.btnLanguage);
    	if (btnLanguage!=null) {
    		btnLanguage.setImageResource(IDIOMES_DRAWABLE[idioma]);
    		btnLanguage.setOnClickListener(new View.OnClickListener() {
    			@Override public void onClick(View arg0) {
					Intent intent = new Intent(activity,LanguageActivity.class);
					startActivityForResult(intent,REQUEST_IDIOMA);
    			}
    		});
    	}
    	
    	ImageView btnShare = (ImageView) findViewById(R.id.btnShare);
    	if (btnShare!=null) {
    		btnShare.setOnClickListener(new View.OnClickListener() {
    			@Override public void onClick(View arg0) {
    				shareToSocialApps();
    			}
    		});
    	}
    	
    	ImageView btnApps = (ImageView) findViewById(R.id.btnApps);
    	if (btnApps!=null) {
    		btnApps.setVisibility(View.VISIBLE);
    		btnApps.setOnClickListener(new View.OnClickListener() {
    			@Override public void onClick(View arg0) {
    				appParams.showInterstitial(3);
    			}
    		});
    	}
    	ImageView btnAudio = (ImageView) findViewById(R.id.btnAudio);
    	if (btnAudio!=null) {
    		if (audio) btnAudio.setImageResource(R.drawable.audio_on);
    		else btnAudio.setImageResource(R.drawable.audio_off);
    		btnAudio.setOnClickListener(new View.OnClickListener() {
    			@Override public void onClick(View arg0) {
    				// The audio flag takes effect at once and is written to preferences on the
    				// next saveConfig.
    				audio=!audio;
    				refreshButtonPanel();
    				if (gameView!=null) gameView.setAudio(audio);
    			}
    		});
    	}
    }
    
    /**
     * Every inflated line reuses the same view ids. Each filled view's id is set to 0, so the next
     * findViewById finds the newly appended line and not an earlier one.
     */
    private void refreshRecord(LinearLayout recordSurface, Record record, int cont) {
		View layoutRecord = LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_line,recordSurface, true);
	    setFonts(layoutRecord);

		LinearLayout lineSurface = (LinearLayout) findViewById(R.id.lineSurface);
		if (lineSurface!=null) {
			// Highlight order: first the server's position for this user, then a line matching the
			// stored best by points and user id, then alternating gray and white.
			if (currentRecord!=null && currentRecord.getPosicio()==cont) lineSurface.setBackgroundResource(R.drawable.record_line_red_1);
			else if (myRecord!=null && myRecord.getPunts()==record.getPunts() && myRecord.getIdUser().equals(record.getIdUser())) lineSurface.setBackgroundResource(R.drawable.record_line_red_2);
			else if (cont%2==0) lineSurface.setBackgroundResource(R.drawable.record_line_gray);
			else if (cont%2==1) lineSurface.setBackgroundColor(Color.WHITE);				
			lineSurface.setId(0);
		}
		
		TextView idRecord = (TextView) findViewById(R.id.idRecord);
    	if (idRecord!=null) {
    		// Shows a 1-based rank, or "+20" for any index from 20 on.
    		if (cont>=20) idRecord.setText("+20"); else idRecord.setText("#"+NumberToString.toString(cont+1));
			idRecord.setId(0);
		}		

    	TextView nomRecord = (TextView) findViewById(R.id.nomRecord);
    	if (nomRecord!=null) {
    		nomRecord.setText(record.getNom());
			nomRecord.setId(0);
		}
    	
    	TextView scoreRecord = (TextView) findViewById(R.id.scoreRecord);
    	if (scoreRecord!=null) {
    		scoreRecord.setText(NumberToString.toString(record.getPunts()));
			scoreRecord.setId(0);
		}
    }
    
    /**
     * Synchronized on the same object the records thread locks, so the table, currentRecord and
     * recordsWorking are read as one consistent set.
     */
    private synchronized void refreshMainMenu() {
	    TextView eDificultat = (TextView) findViewById(R.id.eDificultat);
	    if (eDificultat!=null) {
		    eDificultat.setTextColor(Color.WHITE);
	    	String options[] = {
	    			GameView.dificulty_value[0]+" - "+getResources().getString(R.string.dificultat_molt_facil),
	    			GameView.dificulty_value[1]+" - "+getResources().getString(R.string.dificultat_facil),
	    			GameView.dificulty_value[2]+" - "+getResources().getString(R.string.dificultat_normal),
	    			GameView.dificulty_value[3]+" - "+getResources().getString(R.string.dificultat_alta),
	    			GameView.dificulty_value[4]+" - "+getResources().getString(R.string.dificultat_molt_alta),
	    			GameView.dificulty_value[5]+" - "+getResources().getString(R.string.dificultat_extrema)
	    	};
	    	// The displayed option follows dificultat, so it needs to stay within 0..5.
	    	eDificultat.setText(options[dificultat]);
	    	eDificultat.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
					Intent intent = new Intent(activity,DifficultyActivity.class);
					startActivityForResult(intent,REQUEST_DIFICULTAT);
				}
	    	});
	    }
	    	
		Button btnPlay = (Button) findViewById(R.id.btnPlay);
		final Button btnContinue = (Button) findViewById(R.id.btnContinue);
	    if (btnPlay!=null && btnContinue!=null) {
	    	btnPlay.setOnClickListener(new View.OnClickListener() {
	    		@Override public void onClick(View v) {
					// Counts games started; an unvoted user is asked on games 5, 15, 25 and so on,
					// since partides%10==5.
					partides++;
					if (!googlePlayVoted && partides%10==5) openVotaGooglePlay();
					// Play drops any saved board, so GameView starts a fresh game.
					partida=null;
					refresh(PAGE_GAME);
				}
	    	});
	    	if (partida!=null) {
            	btnContinue.setVisibility(View.VISIBLE);
	    		btnContinue.setOnClickListener(new View.OnClickListener() {
		    		@Override public void onClick(View v) {
						refresh(PAGE_GAME);
					}
		    	});	    		
	    	} else btnContinue.setVisibility(View.GONE);
	    }
	    
		LinearLayout btnPubliInfo = (LinearLayout) findViewById(R.id.btnPubliInfo);
	    if (btnPubliInfo!=null) {
	    	btnPubliInfo.setVisibility(View.GONE);
	    	// The info button appears only for one specific player name.
	    	if (name!=null && name.equalsIgnoreCase("devuser")) btnPubliInfo.setVisibility(View.VISIBLE);
	    	btnPubliInfo.setOnClickListener(new View.OnClickListener() {
	    		@Override public void onClick(View v) {
	    			appParams.showVariables();
	    		}
	    	});
	    }
	    
		// Reloads the stored best for the displayed level, because the fetch thread may have
		// stored it for a different level.
		myRecord=initMyRecord(settings.getString(SETTING_MY_RECORD+"_"+getCodiRecord(dificultat),null));
		// Reads the array reference once, so the loop works on one table even if the field is
		// replaced.
		Record refreshRecords[]=records;
		
	    LinearLayout recordSurface = (LinearLayout) findViewById(R.id.recordSurface);
	    ViewGroup progressSurface = (ViewGroup) findViewById(R.id.progressSurface);
	    
	    if (recordSurface!=null && progressSurface!=null) {
		    if (recordsWorking) {
			    progressSurface.setVisibility(View.VISIBLE);
			    recordSurface.setVisibility(View.GONE);
		    } else {
		    	progressSurface.setVisibility(View.GONE);
		    	recordSurface.setVisibility(View.VISIBLE);
		    	recordSurface.removeAllViews();

		    	if (refreshRecords!=null && refreshRecords.length!=0) {
			    	int cont=0;
				    while (cont<refreshRecords.length) {
				    	refreshRecord(recordSurface,refreshRecords[cont],cont);
				    	cont++;
				    }
				    // When the server sent no own line, the stored best is used in its place.
				    if (currentRecord==null) currentRecord=myRecord;
				    // Appends the user's own line when its position lies beyond the table. For
				    // example, position 35 with 20 rows is drawn at index 34 and labelled "+20".
				    if (currentRecord!=null && currentRecord.getPosicio()>refreshRecords.length) {
				    	refreshRecord(recordSurface,currentRecord,currentRecord.getPosicio()-1);
				    }
		    	} else {
		    		LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_record_line,recordSurface, true);
				}		 
		    }
	    }
    }
    
    /**
     * Builds a new GameView from the saved difficulty, max score and board; any failure is printed
     * and the page stays without a board.
     */
    private void refreshGame() {
    	try {
    		LinearLayout surfaceGameView = (LinearLayout) findViewById(R.id.gameSurface);
    		if (surfaceGameView!=null) {
    			gameView=new GameView(activity,dificultat,maxScore,partida);
    			gameView.setAudio(audio);
    			surfaceGameView.addView(gameView);
    			gameView.setScoreView((TextView) activity.findViewById(R.id.scoreTxt)); 
    			gameView.setRecordView((TextView) activity.findViewById(R.id.recordTxt));
    			gameView.init();
    			updateTargetLogo();
    			
    	    	surfaceGameView.invalidate();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Syncs dificultat from the game before choosing the target logo, so a level advanced in play
     * shows its own logo.
     */
    public void updateTargetLogo() {
		dificultat=gameView.getDificultat();
    	ImageView targetScore = (ImageView) findViewById(R.id.target_logo);
    	if (targetScore!=null) targetScore.setImageResource(targetScoreLogos[dificultat]);
    }
    
	/**
	 * Inflates the page only when it differs from the current one, but always refreshes the button
	 * panel and the page content.
	 */
	public void refresh(int aPage) {
		boolean changePage=false;
		if (page!=aPage) changePage=true;
		if (changePage) changePage(aPage);//Trasllada el layout adequat
    	refreshButtonPanel();
		if (aPage==PAGE_MAIN_MENU) refreshMainMenu();
		else if (aPage==PAGE_GAME) refreshGame();
	}		

	public void refresh() {
		refresh(page);
	}
	
	/**
	 * Handles handler actions: REFRESH redraws the current page, INIT_PUBLICITAT starts the ads
	 * and redraws the buttons, and INTERTITIAL_COMPLITED finishes the activity.
	 */
	@Override public void refresh(Bundle extras) {
		String extraAction = null;
		if (extras!=null) extraAction = extras.getString("action");
		if (extraAction!=null) {
			if (extraAction.equals("REFRESH")) refresh();
			else if (extraAction.equals("INIT_PUBLICITAT")) {
				appParams.initPublicitat();
				refreshButtonPanel();
			} else if (extraAction.equals("INTERTITIAL_COMPLITED")) activity.finish();
		}
	}

    /**
     * Reports false only when the package manager throws NameNotFoundException for the name.
     */
    public boolean isPackageInstalled(String packagename) {
        boolean found = true;
        try {
            if (getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES | PackageManager.GET_UNINSTALLED_PACKAGES)!=null) Log.d(Game.TAG_2048, packagename+" already installed");
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

	@Override public boolean upgradeAvailable(){
		return false;
	}
	
	public void initSound() {
		// Allows at most two sounds at once on the music stream.
		soundPool = new SoundPool(2,AudioManager.STREAM_MUSIC,0);
		scoreSound = soundPool.load(activity, R.raw.boto, 1);
	}
	
	public void releaseSound() {
		if (soundPool!=null)  {
			soundPool.release();
			soundPool=null;
		}
	}
	
	/**
	 * Plays the loaded sound at full volume on both channels, once, at normal rate.
	 */
	public void playSound() {
		soundPool.play(scoreSound,1,1,1,0,1.0f); 
	}
	
	/**
	 * These helpers read appParams.isDebug(), so they are valid only after appParams is
	 * constructed in onCreate.
	 */
	private int getDefaultPublicNetwork() {
		int defaultPubli = 0;
		if (appParams.isDebug()) defaultPubli = DEFAULT_PUBLI_NETWORK;
		else defaultPubli = getResources().getInteger(R.integer.DEFAULT_PUBLI_NETWORK);
		return defaultPubli;
	}

	private int getDefaultInterstitial() {
		int defaultPubli = 0;
		if (appParams.isDebug()) defaultPubli = DEFAULT_INTERSTITIAL;
		else defaultPubli = getResources().getInteger(R.integer.DEFAULT_INTERSTITIAL);
		return defaultPubli;
	}

	private int getDefaultPopup() {
		int defaultPubli = 0;
		if (appParams.isDebug()) defaultPubli = DEFAULT_POPUP;
		else defaultPubli = getResources().getInteger(R.integer.DEFAULT_POPUP);
		return defaultPubli;
	}
}
