/*
 * Hosts the game's activity: it sets up the display, ads and in-app billing at creation, then
 * drives a frame loop that updates and draws whichever screen the current game mode selects.
 * Content loads in two steps: LoadContent shows the splash screen, and loadGameData builds the
 * levels, restores saved state and creates the other screens before setting allLoaded. Most
 * per-frame work waits on allLoaded. Billing results flow from the product query through
 * checkPurchases and onPurchasesUpdated into onInappItemPurchased, which credits coins, consumes
 * the purchase and saves. Mode changes reset a shared fade color so Draw can fade the previous
 * screen out over the new one.
 */
package com.prilanor.bubbleshooter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Window;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.prilanor.engine.CRectangle;
import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameListener;
import com.prilanor.engine.InappProductInfo;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteFont;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import com.prilanor.engine.xmlDoc;
import com.prilanor.engine.xmlDocWriter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class MainActivity extends GameActivity implements GameListener,
		PurchasesUpdatedListener {
    /**
     * Store variants; onCreate sets links, platform and billing per value, and values without a
     * case there keep the field defaults.
     */
    enum EMARKET{ EMARKET_AMAZON,EMARKET_TSTORE,EMARKET_ANDROID,EMARKET_APIT,EMARKET_YANDEX,EMARKET_JAPANTAIWAN,EMARKET_SAMSUNGAPP,EMARKET_CHROME,EMARKET_BLACKBERRY 	};
    /**
     * Product infos from the SKU detail query; checkPurchases matches owned purchases against
     * these by product id.
     */
    Vector<InappProductInfo> inappList = new Vector<InappProductInfo>();
    /**
     * Raw SKU details kept beside inappList because buyItem needs them to build a billing flow.
     */
    Vector<SkuDetails>  inappSKUDetailList = new Vector<SkuDetails>();
    AlertDialog.Builder BuyDialog;
    public CRectangle fullScreenRect;

    /**
     * Seconds until the next rewarded-ad load; ad callbacks set it to 30 and Update counts it down
     * while allLoaded is true.
     */
    float reloadRewardAd=0.0f;
    /**
     * Set only in the Mobile Ads init callback; both ad loaders return early until then.
     */
    private boolean mobileAdsInitalized = false;
    final GameActivity selfActivity = this;

    /**
     * While true, Update skips all screen updates and Draw paints the menu background with the ad
     * exit button on top.
     */
    boolean showFullScreenadButton;
    Texture2D fullScreenAdButtonTeture;
    Vector2 fullScreenAdButtonPos;
    /**
     * Cleared at the end of every Update, so it blocks the ad-button close check for at most one
     * frame.
     */
    boolean fullscreenSwitched = false;
    //ads fields
    String appID="YOUR_ADMOB_APP_ID";
    String rewardID="YOUR_REWARDED_AD_UNIT_ID";
    String interstitialPublisherID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * With this initial value, onCreate takes the EMARKET_ANDROID branch and only that branch
     * creates a billing client.
     */
    public EMARKET market=EMARKET.EMARKET_ANDROID;
    String MoreGamesLink = "http://www.gamemaker.example/gameslist.php";
    String marketLink ="";
    String fullVersionLink ="";
    String platform = "android";
    /**
     * Current screen; together with lastGameMode it picks what Update and Draw run and what the
     * fade-out overlay shows.
     */
    public EGMODE GameMode = EGMODE.GMODE_START;
    public EGMODE lastGameMode = EGMODE.GMODE_START;
    /**
     * Fade overlay color; switchGameMode sets it to opaque white and Update lowers all four
     * channels together to zero.
     */
    Color defaultSceneColorFadeOut = new Color(Color.White);
    /**
     * Seconds since the last mode change, capped near 10 by Update.
     */
    public float globalScreenTimer= 0.0f;
    CPurchasePanel purchasePanel=null;
    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
    String buyDialogMessage;    String buyDialogRate;
    String buyDialogNo;
    boolean bShowBuyDialog = false;
    boolean showInterstitial = true;
    //billing
    ArrayList<String> skuList = new ArrayList<String>();
    /**
     * False means owned purchases must be queried again; checkPurchases sets it, while the product
     * query and consume callbacks clear it.
     */
    boolean PurchasesSynced = false;
    boolean noBilling =true;
    BillingClient billingClient = null;
    String adRemoveSKU="id_removead";
    String coins400_SKU="id_400coins";
    String coins800_SKU="id_800coins";
    String coins2400_SKU="id_2400coins";
    String coins8000_SKU="id_8000coins";
    String coins24000_SKU="id_24000coins";
    /**
     * Display price for each coin pack, replaced by the store price once product details arrive
     * and kept as "buy" when no price is known.
     */
    String coins400_SKU_Cost="buy";
    String coins800_SKU_Cost="buy";
    String coins2400_SKU_Cost="buy";
    String coins8000_SKU_Cost="buy";
    String coins24000_SKU_Cost="buy";


    //configuration file

    int theme=0;
    //Gamestats
    String coinsString = "";
    /**
     * Countdown between steps of the coin count-up animation in updateCouins.
     */
    float    coinsTimer=0.0f;
    /**
     * Coin count as shown on screen; it climbs toward coins in steps so purchases and rewards
     * animate.
     */
    int   coinsInt=0;
    /**
     * Seconds left after an interstitial is shown; Update counts it down.
     */
    float    adTimer = 0.0f;
    /**
     * Frames counted after loading, up to three.
     */
    int bbhack  = 0;
    CSplashScreen splashScreen;
    /**
     * Read outside this class; nothing here changes it.
     */
    public boolean switchToGameAfterTutorial = false;
    boolean allLoaded = false;
    boolean switchToGame = false;
    CMenuScreen menuScreen;
    CHelpScreen helpScreen;
    CGameLoopScreen gameLoop;
    CTutorialScreen tutorialScreen;
    CEndScreen endScreen;
    CGameOverPanel gameOverPanel;
    CStartPanel startPanel;
    SpriteFont stdFont;
    CTimedSound coinsAddSnd;
    Vector2 screenSize;
    float gameTime=0;
    int levels=0;
    int currentLevelIndex = 0;
    /**
     * Starting balance until loadGameState replaces it from the save file.
     */
    int coins = 400;

    /**
     * One CLevel per level file, in the order getFileList returns; save entries are matched to it
     * by position.
     */
    Vector <CLevel> level = new  Vector<CLevel>();
//store
  boolean coinsPurchased = false;
  InterstitialAd interstitial = null;
    /**
     * Billing callback for purchases made through launchBillingFlow: each purchase in PURCHASED
     * state is passed on with its first SKU and token, while pending ones and error results are
     * skipped here.
     */
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if ((purchases != null) && (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK)) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    InappProductInfo inappInfo= new InappProductInfo();
                    InappProductInfo iteminfo= new InappProductInfo();
                    ArrayList<String> skus = purchase.getSkus();
                    // A purchase with no SKUs leaves productId unset before onInappItemPurchased
                    // compares it.
                    if(!skus.isEmpty()) {
                        iteminfo.productId = skus.get(0);
                    }
                    iteminfo.token = purchase.getPurchaseToken();
                    onInappItemPurchased(iteminfo);
                }
            }
        }
    }
    private RewardedAd rewardedAd;
    /**
     * Requests a rewarded ad once Mobile Ads is initialized; success keeps the ad in rewardedAd,
     * and a failure to load or to show clears it and schedules a retry 30 seconds later through
     * reloadRewardAd.
     */
    public void loadNewRewardAd(){
        if(!mobileAdsInitalized)
            return;
        Log.d("GameEngine", "loadNewRewardAd");
        RewardedAd.load(this, rewardID,
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd lrewardAd) {
                Log.d("GameEngine", "Ad was loaded.");
                rewardedAd = lrewardAd;
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("GameEngine", "Ad dismissed fullscreen content.");
                        // Each rewarded ad shows only once, so it is dropped after dismissal and
                        // the timer loads the next one.
                        rewardedAd = null;
                        reloadRewardAd = 30.0f;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e("GameEngine", "Ad failed to show fullscreen content.");
                        rewardedAd = null;
                        reloadRewardAd = 30.0f;

                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("GameEngine", loadAdError.toString());
                rewardedAd = null;
                reloadRewardAd = 30.0f;
            }
        });
    }
    public boolean isRewardAdLoaded(){
        if(rewardedAd==null)
            return false;
        return true;
    }
    /**
     * Shows the loaded rewarded ad on the UI thread; earning the reward adds 100 coins and saves,
     * but only after allLoaded, since saveGameState walks the level list.
     */
    public void showRewardAd(){
        if(!isRewardAdLoaded())
            return;
        runOnUiThread(new Runnable(){
            public void run() {
                rewardedAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // User earned reward.
                        if(allLoaded) {
                            coins += 100;
                            saveGameState();
                        }

                    }
                });
            }
        });


    }
/**
 * Only a real mode change restarts the screen timer and makes the fade color opaque white again,
 * so Draw overlays the old screen and fades it out; re-entering the same mode still runs the reset
 * step for that mode.
 */
public void switchGameMode(EGMODE gmode){
	if(gmode != GameMode)
	{
		globalScreenTimer =0.0f;
		defaultSceneColorFadeOut.a=1;
		defaultSceneColorFadeOut.b=1;
		defaultSceneColorFadeOut.g=1;
		defaultSceneColorFadeOut.r=1;
	
	}

	// Resets the screen being entered; GMODE_GAME restarts the update timer so the first game
	// frame does not get a large delta.
	switch(gmode)
	{
		case GMODE_MENU:
			break;
		case GMODE_TUTORIALPLAY:
			tutorialScreen.reset();
			break;
		case GMODE_HOWTOPLAY:
			helpScreen.reset();
			break;
		case GMODE_GAME:
			resetUpdateTimer();
			break;
		default:
			break;
	}
	switch(GameMode)
	{
		case GMODE_TUTORIALPLAY:
			break;
		case GMODE_HOWTOPLAY:			
			break;
		case GMODE_GAME:
			break;
		default:
			break;
	
	}
	// lastGameMode keeps the screen being left, which Draw fades out and
	// onPreviouseScreenDisappeared resets.
	lastGameMode = GameMode;
	GameMode = gmode;	
}
/**
 * Sends one GET with platform, game id and language on a background thread, only when a network is
 * connected; up to 256 bytes of the reply are read and dropped, and every error is swallowed so
 * the game keeps running.
 */
void trackAction(final String Id){
    try
    {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
        {
            Thread t = new Thread(new Runnable() {

                public void run()
                {
                    HttpURLConnection urlConnection = null;
                    try {
                        String urlString="http://www.gamemaker.example/client/news.php?platform="+platform+"&game="+Id+"&language="+language+"&clientNewsId=0";
                        URL url = new URL(urlString);
                        urlConnection = (HttpURLConnection) url
                                .openConnection();
                        InputStream in = new BufferedInputStream(
                                urlConnection.getInputStream());
                        byte data[]= new byte[256];
                        in.read(data);
                        in.close();
                    }
                    catch(Exception e)
                    {

                    }
                    finally
                    {
                        if(urlConnection != null)
                            urlConnection.disconnect();
                    }
                }
            });
            t.start();

        }
    }
    catch(Exception e)
    {

    }
}
/**
 * Opens the store page of another game through the shared viewIntent; when no activity can handle
 * it, the error is only logged.
 */
void clickWordMeshBanner(){
	viewIntent.setData(Uri.parse("market://details?id=com.example.wordmesh"));
	try {
		startActivity(viewIntent);
	} catch (Exception e) {
		Log.e("GameEngine", e.getMessage());
		
	}
		
}
void clickMarblePowerBlastBanner(){
	viewIntent.setData(Uri.parse("market://details?id=com.example.marblepowerblast"));
	try {
		startActivity(viewIntent);
	} catch (Exception e) {
		Log.e("GameEngine", e.getMessage());
		
	}
		
}

    /**
     * Sets the store-specific fields, the 1536x2048 native resolution and the listener before the
     * base onCreate, then picks the texture scale and starts Mobile Ads and, for EMARKET_ANDROID
     * with billing on, the billing connection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);

		switch(market){
		 case EMARKET_ANDROID:
			 MoreGamesLink = "market://search?q=pub:SampleStudio";
             noBilling = false;
			 fullVersionLink = "market://details?id="+getPackageName()+"adfree";
			 marketLink      = "market://details?id="+getPackageName();
			 showLicenseScreenOnStart = true;
			 bShowBuyDialog = true;
			break;
        case EMARKET_CHROME:
            MoreGamesLink = "market://search?q=pub:SampleStudio";
            noBilling = true;
            fullVersionLink = "market://details?id="+getPackageName()+"adfree";
            marketLink      = "market://details?id="+getPackageName();
            platform = "chrome";
            break;
        case EMARKET_BLACKBERRY:
            MoreGamesLink = "http://appworld.blackberry.com/webstore/vendor/YOUR_VENDOR_ID";
            fullVersionLink = "http://appworld.blackberry.com/webstore/content/YOUR_ADFREE_CONTENT_ID";
            marketLink      = "http://appworld.blackberry.com/webstore/content/YOUR_CONTENT_ID";
            interstitialPublisherID="YOUR_BLACKBERRY_INTERSTITIAL_AD_UNIT_ID";
            platform = "blackberry";
            soundChannels =8;
            noBilling=true;
            break;
        case EMARKET_YANDEX:
            MoreGamesLink = "market://search?q=pub:SampleStudio";
            interstitialPublisherID="YOUR_YANDEX_INTERSTITIAL_AD_UNIT_ID";
            platform = "yandex";
            noBilling=true;
            break;
		case EMARKET_AMAZON:
            MoreGamesLink = "amzn://apps/android?p="+getPackageName()+"&showAll=1";
            noBilling = false;
            interstitialPublisherID="YOUR_AMAZON_INTERSTITIAL_AD_UNIT_ID";
            platform = "amazon";
            break;
		}

        super.setScaleToWidth(false);

        screenSize = new Vector2(1536,2048);
        setNativeResolution(screenSize.X,screenSize.Y);
        setGameListener(this);


		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);
        // Snaps the scale factor to 1, 2, 4 or 8 at or above those steps and leaves values from 1
        // to 2 alone; for example 3.0 gives 2 and a texture scale of 0.5, 0.75 gives 1, and 1.5
        // gives 1/1.5.
        float sf = scalefactor;
        if(sf>=8.0f) sf=8.0f;
        else  if(sf>=4.0f) sf=4.0f;
        else  if(sf>=2.0f) sf=2.0f;
        else  if(sf<1.0f) sf=1.0f;
        // With EMARKET_BLACKBERRY the factor is raised to at least 1.6, so 1.2 becomes 1.6 and
        // textures scale by 0.625.
        if(market == EMARKET.EMARKET_BLACKBERRY && sf<1.6f) sf=1.6f;
        textureScaleFactor =1.0f/sf;
		Renderer.setClearColor(0.298039220f, 0.298039220f, 0.298039220f, 1.0f);

        // Loading the first rewarded ad waits for this callback, because loadNewRewardAd returns
        // early while the flag is false.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                mobileAdsInitalized = true;
                loadNewRewardAd();
            }
        });
        if((market==EMARKET.EMARKET_ANDROID) && (noBilling==false))
        {
            // The client goes into billingClient only after setup succeeds, so
            // isInappBillingAvailable stays false while connecting and after a failed setup.
            final BillingClient ibillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
            ibillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        billingClient= ibillingClient;
                        // Every successful setup appends the six SKUs to the shared list before
                        // querying their details.
                        skuList.add(adRemoveSKU);
                        skuList.add(coins400_SKU);
                        skuList.add(coins800_SKU);
                        skuList.add(coins2400_SKU);
                        skuList.add(coins8000_SKU);
                        skuList.add(coins24000_SKU);
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                                     List<SkuDetails> skuDetailsList) {
                                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                            // Process the result.
                                            for (SkuDetails sku : skuDetailsList) {

                                                InappProductInfo inappInfo= new InappProductInfo();
                                                inappInfo.name=sku.getTitle();
                                                inappInfo.productId=sku.getSku();
                                                inappInfo.price=sku.getPrice();
                                                inappSKUDetailList.add(sku);
                                                inappList.add(inappInfo);
                                            }
                                        }
                                        // Runs even when the query fails, so prices fall back to
                                        // "buy"; clearing PurchasesSynced makes the next Update
                                        // re-query owned purchases against the new product list.
                                        onGetInAppProductInfoResult(inappList);
                                        PurchasesSynced = false;
                                    }
                                });
                    }} @Override public void onBillingServiceDisconnected() { }
            });
        }
	}
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            hideBar();
        }
    }


/**
 * Opens this app's store page; when nothing can handle the link, it returns silently.
 */
public void showShopPage(){
	Intent viewIntent = new  Intent("android.intent.action.VIEW",Uri.parse(marketLink));
	try {
        startActivity(viewIntent);
    } catch (Exception e) {
        return;
    }

}
/**
 * True only after billing setup has succeeded.
 */
public boolean isInappBillingAvailable(){
    if(billingClient == null)
        return false;
    return true;
}
/**
 * Starts checkout for the first SKU detail whose id equals itemID; with no billing client or no
 * matching detail, nothing happens, and the purchase result later arrives in onPurchasesUpdated.
 */
void buyItem(String itemID){
    if(billingClient  == null)
        return;
    try {
        List<SkuDetails> detailList = inappSKUDetailList;
        for (SkuDetails itemDetail : detailList) {
            if (itemDetail.getSku().compareTo(itemID) == 0) {
                BillingFlowParams flowParams =  BillingFlowParams.newBuilder().setSkuDetails(itemDetail).build();
                // Launch the billing flow
                BillingResult billingResult = billingClient.launchBillingFlow(this, flowParams);
                break;
            }

        }

    } catch (Exception e) {
        return;
    }

}
/**
 * Reads noSound and theme from the private ConfigData XML file; a missing file or bad value is
 * caught and leaves the remaining fields as they were.
 */
public void   loadConfig(){
    InputStream dataIn=null;
    FileInputStream filestream =null;
    try {
        filestream = openFileInput("ConfigData");
        dataIn = new FileInputStream(filestream.getFD());
        String tmp;
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(dataIn);
        Element data = doc.getDocumentElement();
        tmp= data.getAttribute("noSound");
        if (tmp != null)
            noSound = Boolean.parseBoolean(tmp);
        // A missing or non-numeric theme makes parseInt throw, so theme keeps its old value while
        // noSound, read earlier, is already applied.
        tmp = data.getAttribute("theme");
        if (tmp != null)
            theme = Integer.parseInt(tmp);

        dataIn.close();
        filestream.close();
        dataIn=null;
        filestream=null;

    } catch (Exception e) {
        try {
            if (dataIn != null) dataIn.close();
            if (filestream != null) filestream.close();
        } catch (Exception closeFailed) {
        }
        dataIn=null;
        filestream=null;
    }
}
/**
 * Builds the whole ConfigData document in memory before opening the file, so a serializer failure
 * never truncates the stored config; MODE_PRIVATE replaces the previous file.
 */
public void  saveConfig(){
    XmlSerializer serializer = Xml.newSerializer();
    StringWriter writer = new StringWriter();
    FileOutputStream fos = null;
    try {
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "ConfigData");

        serializer.attribute("", "noSound",  Boolean.toString(noSound));
        serializer.attribute("", "theme",  Integer.toString(theme));
        serializer.endTag("", "ConfigData");
        serializer.endDocument();

        fos = openFileOutput("ConfigData", Context.MODE_PRIVATE);

        fos.write(writer.toString().getBytes());
        fos.close();
        fos = null;
    } catch (Exception e) {
        fos = null;
    }
}
    @Override
    protected void onPause() {
        super.onPause();
        if(allLoaded){
            saveGameState();
            gameLoop.saveGameState();
            if(GameMode==EGMODE.GMODE_GAME)
            {
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(allLoaded){
           	// menuScreen exists only after loadGameData, hence the allLoaded check.
           	menuScreen.onResume();
        }
        hideBar();
    }
    
	/**
	 * Update calls this once the fade of the previous screen reaches zero; leaving the help screen
	 * resets it only after it has faded out of view.
	 */
	public void onPreviouseScreenDisappeared(){
		switch(lastGameMode){

			case GMODE_HOWTOPLAY:
				helpScreen.reset();
				break;
			default:
				break;
		}
	}

    /**
     * Moves the shown count toward coins, stepping every 0.04 s by 10000, 1000, 100, 10 or 1,
     * whichever keeps it below the target; from 0 to 1250 it goes 1000, 1100, 1200, 1210 up to
     * 1240, then by ones to 1250.
     */
    public void updateCouins(float deltaTime){
        coinsAddSnd.update(deltaTime);
        // A shown count above coins is set straight to the real value without animation.
        if(coinsInt<coins){
                coinsAddSnd.play();
                coinsTimer-=deltaTime;
                if(coinsTimer<=0.0){
                    if(coinsInt< (coins - 10000))
                        coinsInt+=10000;
                    else if(coinsInt< (coins - 1000))
                        coinsInt+=1000;
                    else if(coinsInt< (coins - 100))
                        coinsInt+=100;
                    else if(coinsInt< (coins - 10))
                        coinsInt+=10;
                    else
                        coinsInt+=1;
                    coinsString= Integer.toString(coinsInt);
                    coinsTimer =0.04f;
                }
            }
            else {coinsInt=coins; coinsString= Integer.toString(coins);}

    }
	@Override
	public void Update(float deltaTime) {
        if(adTimer>0.0)
            adTimer-=deltaTime;
    // Fade speed in 1/256 alpha units per second: at a 1/60 s frame this is about 11.7, so a full
    // fade from 256 takes about 0.37 s.
    double a_multi =deltaTime* 700;
    if(globalScreenTimer<10.0f)
		globalScreenTimer+=deltaTime;
    if((defaultSceneColorFadeOut.a*256.0f)>0){
        double scolor = (defaultSceneColorFadeOut.a*256.0f)-a_multi;
        // This fires only on the frame that crosses zero, because the alpha is then 0 and the
        // outer check skips later frames.
        if(scolor<=0){
            onPreviouseScreenDisappeared();
        }
        // Reached only when the frame step is tiny, below 1/700 s; it then keeps the overlay fully
        // opaque.
        if(scolor>=255.0){
            defaultSceneColorFadeOut.a = 1.0f;
            defaultSceneColorFadeOut.b = 1.0f;
            defaultSceneColorFadeOut.g = 1.0f;
            defaultSceneColorFadeOut.r = 1.0f;
        }
        else if (scolor<=0){
            defaultSceneColorFadeOut.a = 0.0f;
            defaultSceneColorFadeOut.b = 0.0f;
            defaultSceneColorFadeOut.g = 0.0f;
            defaultSceneColorFadeOut.r = 0.0f;
        }
        else {
            defaultSceneColorFadeOut.a = (float)(scolor/256.0f);
            defaultSceneColorFadeOut.b = (float)(scolor/256.0f);
            defaultSceneColorFadeOut.g = (float)(scolor/256.0f);
            defaultSceneColorFadeOut.r = (float)(scolor/256.0f);
        }
        }
    if(!showFullScreenadButton) {
        if (allLoaded) {
            // Counts the first three frames after loading; with EMARKET_BLACKBERRY the pop sound
            // plays on the third.
            if (bbhack < 3) {
                if (market == EMARKET.EMARKET_BLACKBERRY) {
                    if (bbhack == 2)
                        gameLoop.popSnd.play();
                }
                bbhack++;
            }
            // The count-up runs only where coins are shown: start panel, special panel or menu.
            if ((startPanel.bshowStartPanel || (gameLoop.specialPanelActive) || (GameMode == EGMODE.GMODE_MENU)) && (coinsInt != coins)) {
                updateCouins(deltaTime);
            }
            checkPurchases();
            if(reloadRewardAd>0.0f){
                reloadRewardAd-=deltaTime;
                // The load is posted to the UI thread because Update runs on the game loop, and
                // the Mobile Ads load calls are made from the UI thread here.
                if(reloadRewardAd<=0.0f){
                    runOnUiThread(new Runnable(){
                        public void run() {
                            loadNewRewardAd();
                        }
                    });
                }
            }

        }
        // An open purchase panel takes the frame alone; the screen behind it is not updated.
        if ((purchasePanel != null) && (purchasePanel.bshow)) {
            purchasePanel.update(deltaTime);
        } else
            switch (GameMode) {

                case GMODE_MENU:
                    menuScreen.update(deltaTime);
                    break;
                case GMODE_GAME:
                    gameLoop.update(deltaTime);
                    break;
                case GMODE_SPLASHSCREEN:
                    splashScreen.update(deltaTime);
                    break;
                case GMODE_HOWTOPLAY:
                    helpScreen.update(deltaTime);
                    break;
                case GMODE_TUTORIALPLAY:
                    tutorialScreen.update(deltaTime);
                    break;
                case GMODE_ENDSCREEN:
                    endScreen.update(deltaTime);
                    break;
                default:
                    break;
            }
    }
    if((!fullscreenSwitched) && showFullScreenadButton){
                hideAd();
                // Closes the ad button screen when a touch is released (touched last frame, none
                // now) or Back is pressed.
                if((!currentToucheState.AnyTouch() && previousToucheState.AnyTouch()) || isPressedBack()){
                    closeFullScreenAd();
                    showFullScreenadButton = false;
                }
    }
    fullscreenSwitched = false;


    }
    /**
     * Queries owned in-app purchases once per sync: every purchase whose first SKU matches a known
     * product is marked active and passed to onInappItemPurchased.
     */
    private void checkPurchases(){
        if((!isInappBillingAvailable())||PurchasesSynced)
           return;
        billingClient.queryPurchasesAsync("inapp",
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        for(Purchase purchse : purchases){
                            for (InappProductInfo inappInfo : inappList) {
                                ArrayList<String> skus = purchse.getSkus();
                                if(!skus.isEmpty()) {
                                    if (inappInfo.productId.compareTo(skus.get(0)) == 0) {
                                        inappInfo.isActive = true;
                                        inappInfo.token = purchse.getPurchaseToken();
                                        onInappItemPurchased(inappInfo);
                                    }
                                }

                            }

                        }

                    }
                });
        // Set right after the async call starts, so later frames do not query again; the consume
        // callback clears it to trigger a new pass.
        PurchasesSynced= true;

    }
	@Override
	public void Draw() {

		switch (GameMode) {
        case GMODE_MENU:
        	menuScreen.draw(Color.White);
            break;
		case GMODE_GAME:
			gameLoop.draw(Color.White);
			break;
		case GMODE_SPLASHSCREEN:
			splashScreen.draw(Color.White);
			break;
		case GMODE_HOWTOPLAY:
			helpScreen.draw(Color.White);
			break;
		case GMODE_TUTORIALPLAY:
			tutorialScreen.draw(Color.White);
			break;
        case GMODE_ENDSCREEN:
            endScreen.draw(Color.White);
            break;
		default:
			break;
		}
		if(defaultSceneColorFadeOut.a>0){
			switch (lastGameMode) {
			case GMODE_MENU:
				menuScreen.draw(defaultSceneColorFadeOut);
				break;
			case GMODE_GAME:
				gameLoop.draw(defaultSceneColorFadeOut);
				break;
			case GMODE_SPLASHSCREEN:
				splashScreen.draw(defaultSceneColorFadeOut);
				break;
			case GMODE_HOWTOPLAY:
				helpScreen.draw(defaultSceneColorFadeOut);
				break;
			case GMODE_TUTORIALPLAY:
				tutorialScreen.draw(defaultSceneColorFadeOut);
				break;
            case GMODE_ENDSCREEN:
                endScreen.draw(defaultSceneColorFadeOut);
                break;
			default:
				break;
			}
		}
        if((purchasePanel!=null) && (purchasePanel.bshow))
            purchasePanel.draw(Color.White);
        if(showFullScreenadButton){
            spriteBatch.Begin();
            spriteBatch.Draw(menuScreen.background, Vector2.Zero,Color.White);
            spriteBatch.Draw(fullScreenAdButtonTeture, fullScreenAdButtonPos, Color.White);
            spriteBatch.End();
        }

	}
	/**
	 * Shows the rating dialog only once createBuyDialog has built it.
	 */
	public void showBuyDialog() {
        if(BuyDialog!=null)
		    BuyDialog.show();
	}

	@Override
	public void createBuyDialog() {
        if(locale.getISO3Language().equals("deu")){
            buyDialogMessage =  "Magst Du unser Spiel ? dann unterstütz uns bitte, mit einer Bewertung" ;
            buyDialogRate = "zur Bewertung";
            buyDialogNo   = "Nein Danke";
        }else{
            buyDialogMessage =  "Do you like our game ? please support us with a rating" ;
            buyDialogRate = "Rate";
            buyDialogNo   = "No Thanks";

        }
		BuyDialog = new AlertDialog.Builder(this);
		BuyDialog.setMessage(buyDialogMessage);
		BuyDialog.setPositiveButton(buyDialogRate,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        try {
                            FileOutputStream fos = openFileOutput(
                                    "buyDialog", Context.MODE_PRIVATE);
                            fos.write(1);
                            fos.close();
                            fos = null;
                        } catch (Exception e) {
                        }

						Intent viewIntent = new  Intent("android.intent.action.VIEW",Uri.parse(marketLink));
						startActivity(viewIntent);
					}
				});
		BuyDialog.setNegativeButton(buyDialogNo, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
                try {
                    FileOutputStream fos = openFileOutput(
                            "buyDialog", Context.MODE_PRIVATE);
                    fos.write(1);
                    fos.close();
                    fos = null;
                } catch (Exception e) {
                }

			}
		});
	}


	@Override
	public void LoadContent(ContentManager contentManager) {
        fullScreenAdButtonPos = new Vector2(tileSafeArea.X + 10, tileSafeArea.Y + 10);
        fullScreenAdButtonTeture = contentManager.LoadTexture2D("gfx/AdExit");
		splashScreen = new CSplashScreen(this);
		splashScreen.LoadContent(contentManager);
		switchGameMode(EGMODE.GMODE_SPLASHSCREEN);
	}

	void calcGameTimeString() {
        int totalSeconds = (int) gameTime;
        int hours = (totalSeconds/60)/60;
        int min   = (totalSeconds%3600)/60;
        int sec   = totalSeconds%60;
	}

	/**
	 * Restores progress from svs.xml: the counters, purchase flags and coins, then each level
	 * element in order into the matching CLevel; entries beyond the level list throw in get and
	 * are skipped. Level 0 is always unlocked, then completed levels unlock the next one.
	 */
	void loadGameState() {
		xmlDoc g;

        // With no save file, only the unlock steps below run and the field defaults stay.
        g = MiscHelper.openDoc(getLoadPath("svs.xml"));
        if (g != null) {
            Element e = MiscHelper.loadDoc(g);
            	int index=0;
                currentLevelIndex = MiscHelper.parseIntegerOfElementAttribute(e, "currentLevelIndex");
                gameTime = MiscHelper.parseIntegerOfElementAttribute(e, "gameTime");
                coinsPurchased = MiscHelper.parseBooleanOfElementAttribute(e, "coinsPurchased");
                isAdRemoverPurchased = MiscHelper.parseBooleanOfElementAttribute(e, "isAdRemoverPurchased");
                coins = MiscHelper.parseIntegerOfElementAttribute(e, "coins");
                for (Element ee : MiscHelper.getElementsByTagName(e, "level")) {
                    try{level.get(index).loadState(ee);
                    }catch(Exception ex){
                        
                    }
                    index++;

                }
            MiscHelper.closeOpenDoc(g);
        }
		level.get(0).locked=false;
        checkLevelLock();      
	}
    /**
     * Unlocks the level after each completed one; for example, with level 1 completed in four
     * levels, level 2 is unlocked, and a completed last level unlocks nothing.
     */
    void checkLevelLock(){
        int index = 0;
        for(CLevel l:level){
            if(l.completed){
                if(level.size()>index+1) level.get(index+1).locked = false;
            }
            index++;
        }
    }
	/**
	 * Writes counters, coins, purchase flags, game time rounded down to whole seconds, and one
	 * level element per level to svs.xml; a level that fails to save is logged and skipped so the
	 * rest still go out.
	 */
	void saveGameState() {
		xmlDocWriter  g=null;
		String documentName = getSavePath("svs.xml");	
		g = MiscHelper.startDoc(documentName, "save");
		if(g != null){
			MiscHelper.writeAttribute(g, "currentLevelIndex", Integer.toString(currentLevelIndex));
            MiscHelper.writeAttribute(g, "coins", Integer.toString(coins));
            MiscHelper.writeAttribute(g, "coinsPurchased", Boolean.toString(coinsPurchased));
            MiscHelper.writeAttribute(g, "isAdRemoverPurchased", Boolean.toString(isAdRemoverPurchased));
            MiscHelper.writeAttribute(g, "gameTime", Integer.toString((int)gameTime));
            for(int i=0;i<levels;i++)
            {
            	try{
            		CLevel levelPtr = level.get(i);
                    MiscHelper.startElement(g, "level");
                    levelPtr.saveState(g);
                    MiscHelper.endElement(g, "level");
            	} catch(Exception e) {
            		e.printStackTrace();
            	}

            }                        
			MiscHelper.endDoc(g,documentName,"save");
		}
	}
	/**
	 * Loads everything after the splash: font, config, one CLevel per level file, then saved
	 * state, which must follow the level list because it indexes into it. Screens and panels come
	 * next, and allLoaded is set last so Update, onPause and rewards only touch what exists.
	 */
	public void loadGameData(){
		stdFont = SpriteFont.loadSpriteFont(this, Content, "fonts/stdFont");
        loadConfig();
        Vector<String> files = getFileList("level");
        levels=files.size();
    	int index=0;
        for(String s: files){
        	level.add(new CLevel(this,s,index));
        	index++;
        }		
		loadGameState();
		menuScreen = new CMenuScreen(this);
		menuScreen.LoadContent(Content);
		
		helpScreen = new CHelpScreen(this);
		helpScreen.LoadContent(Content);
		
		gameLoop = new CGameLoopScreen(this);
		gameLoop.LoadContent(Content);

		tutorialScreen = new CTutorialScreen(this);
		tutorialScreen.LoadContent(Content);
	
        endScreen = new CEndScreen(this);
        endScreen.LoadContent(Content);
	

		gameOverPanel = new CGameOverPanel(this);
		gameOverPanel.LoadContent(Content);
        startPanel = new CStartPanel(this);
        startPanel.LoadContent(Content);


        purchasePanel =new CPurchasePanel(this);
        purchasePanel.LoadContent(Content);
        // Setting the shown count equal to coins means the loaded balance appears at once instead
        // of counting up.
        coinsInt= coins;
        coinsAddSnd = new CTimedSound(new CSound(this,"snd/coinsAdd"));
        // Holds the coin sound between plays, going by the minTime name of CTimedSound.
        coinsAddSnd.minTime =0.894f;
        coinsString= Integer.toString(coins);
		gameLoop.reset();
		switchGameMode(EGMODE.GMODE_MENU);
		// Restarts the update timer so the time spent loading is not passed as one large frame
		// delta.
		resetUpdateTimer();
		allLoaded=true;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens the publisher's game list; with EMARKET_SAMSUNGAPP it uses a plain intent with task
	 * flags, adding FLAG_INCLUDE_STOPPED_PACKAGES only from API 12, where that flag exists. A
	 * failed start returns silently.
	 */
	public void showMoreGames() {
		Intent moreGames=null;
		if (market == EMARKET.EMARKET_SAMSUNGAPP) {
			moreGames = new Intent();
			moreGames.setData(Uri.parse(MoreGamesLink));
			if (Build.VERSION.SDK_INT >= 12) {
				moreGames.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			} else {
				moreGames.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
	        try {
            	startActivity(moreGames);
           } catch (Exception e) {
               return;
           }
		} else{
    		moreGames = new  Intent("android.intent.action.VIEW",Uri.parse(MoreGamesLink));
	        try {
            	startActivity(moreGames);
           } catch (Exception e) {
               return;
           }
		}	
	}

    @Override
    public void newSufaceCreated() {
    }

    @Override
    public void surfaceChanged()
    {
hideBar();
    }
    /**
     * Takes coins and updates the shown count at once with no animation; nothing here stops the
     * balance from going negative.
     */
    public void subCoins(int c){
          coins -=c;
          coinsInt=coins;
        coinsString= Integer.toString(coins);
    }

/**
 * Consumes a purchase by token so the same item can be bought again; the callback clears
 * PurchasesSynced whatever the result, so the next frame re-checks owned purchases.
 */
private void consumeProduct(InappProductInfo inappProductInfo){
	try {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(inappProductInfo.token)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult,
                                          String outToken) {
                PurchasesSynced = false;
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    } catch (Exception e) {

    }
}

/**
 * Copies store prices into the display strings of the five coin packs, using "buy" for an empty
 * price; the ad remover flag is set only when its product is marked active.
 */
public void onGetInAppProductInfoResult(Vector<InappProductInfo> infoList) {
	    for(InappProductInfo inappinfo : infoList)
        {
            if(inappinfo.productId.compareTo(coins400_SKU)==0){
                if(inappinfo.price.length()>0)
                    coins400_SKU_Cost = inappinfo.price;
                else
                    coins400_SKU_Cost = "buy";

            }else if (inappinfo.productId.compareTo(coins800_SKU)==0){
                if(inappinfo.price.length()>0)
                    coins800_SKU_Cost = inappinfo.price;
                else
                    coins800_SKU_Cost = "buy";
            }else if (inappinfo.productId.compareTo(coins2400_SKU)==0){
                if(inappinfo.price.length()>0)
                    coins2400_SKU_Cost = inappinfo.price;
                else
                    coins2400_SKU_Cost = "buy";
            }else if (inappinfo.productId.compareTo(coins8000_SKU)==0){
                if(inappinfo.price.length()>0)
                    coins8000_SKU_Cost = inappinfo.price;
                else
                    coins8000_SKU_Cost = "buy";
            }else if (inappinfo.productId.compareTo(coins24000_SKU)==0){
                if(inappinfo.price.length()>0)
                    coins24000_SKU_Cost = inappinfo.price;
                else
                    coins24000_SKU_Cost = "buy";
            }else if ((inappinfo.productId.compareTo(adRemoveSKU)==0) && inappinfo.isActive){
                isAdRemoverPurchased =true;
            }
        }

}

/**
 * Credits a confirmed purchase: coin packs add their amount, mark coinsPurchased, which stops
 * interstitials, and are consumed. The ad remover applies once while not yet owned and adds 400
 * bonus coins. Every call ends in a save, even for unknown ids.
 */
public void onInappItemPurchased(InappProductInfo inappinfo) {   

		if(inappinfo.productId.compareTo(coins400_SKU)==0){
            coins+=400;
            coinsPurchased=true;
            consumeProduct(inappinfo);

		}else if (inappinfo.productId.compareTo(coins800_SKU)==0){
            coins+=800;
            coinsPurchased=true;
            consumeProduct(inappinfo);
		}else if (inappinfo.productId.compareTo(coins2400_SKU)==0){
            coins+=2400;
            coinsPurchased=true;
            consumeProduct(inappinfo);
		}else  if (inappinfo.productId.compareTo(coins8000_SKU)==0){
            coins+=8000;
            coinsPurchased=true;
            consumeProduct(inappinfo);
		}else if (inappinfo.productId.compareTo(coins24000_SKU)==0){
            coins+=24000;
            coinsPurchased=true;
            consumeProduct(inappinfo);
        }else if ((inappinfo.productId.compareTo(adRemoveSKU)==0) && (!isAdRemoverPurchased)){
            coins +=400;
            isAdRemoverPurchased=true;
            inappinfo.isActive = true;
            consumeProduct(inappinfo);


		}
    saveGameState();


	}

    /**
     * Shows the loaded interstitial on the UI thread and starts the 30-second adTimer; with none
     * loaded, nothing happens.
     */
    public void showFullScreenAd(){
        runOnUiThread(new Runnable(){
            public void run() {
                if(interstitial!=null) {
                    interstitial.show(MainActivity.this);
                    adTimer = 30.0f;
                }
            }
        });
        
    }

    /**
     * Loads an interstitial only after Mobile Ads init, while interstitials are enabled and
     * neither the ad remover nor any coin pack was bought; the ad is kept in interstitial until it
     * is shown or fails.
     */
    public void loadFullScreenAd() {
        if (!mobileAdsInitalized)
            return;
        if ((showInterstitial) && (!isAdRemoverPurchased) && (!coinsPurchased)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    AdRequest adRequest = new AdRequest.Builder().build();

                    InterstitialAd.load(MainActivity.this, interstitialPublisherID, adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd interstitialAd) {
                                    interstitial = interstitialAd;
                                    interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdClicked() {
                                            // Called when a click is recorded for an ad.
                                            Log.d("GameEngine", "Ad was clicked.");
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when ad is dismissed.
                                            Log.d("GameEngine", "Ad dismissed fullscreen content.");
                                            // An interstitial shows only once, so it is dropped
                                            // and a new loadFullScreenAd call is needed for the
                                            // next one.
                                            interstitial = null;

                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when ad fails to show.
                                            Log.e("GameEngine", "Ad failed to show fullscreen content.");
                                            interstitial = null;
                                        }

                                        @Override
                                        public void onAdImpression() {
                                            // Called when an impression is recorded for an ad.
                                            Log.d("GameEngine", "Ad recorded an impression.");
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when ad is shown.
                                            Log.d("GameEngine", "Ad showed fullscreen content.");
                                        }
                                    });
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    // Handle the error
                                    super.onAdFailedToLoad(loadAdError);
                                    interstitial = null;
                                }
                            });
                }
            });
        }
    }
    private  void closeFullScreenAd(){

    }
}
