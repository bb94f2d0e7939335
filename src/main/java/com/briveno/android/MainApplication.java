/*
 * Sets up process-wide services when the app starts, then serves as a shared helper for the rest
 * of the app. onCreate captures the application context, opens the private preferences file
 * "shared" with one reusable editor, starts crash reporting, initializes RequestManager, builds
 * two image display option sets and configures the global ImageLoader with a disk cache.
 * Afterwards, callers read and write flags, the cookie and update settings through that editor,
 * and each setter commits at once. Other methods load models saved by FileHelper, start or stop
 * services and activities with intents, and post events on the default EventBus.
 */
package com.briveno.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.briveno.android.constants.AppConfigure;
import com.briveno.android.datas.CacheData;
import com.briveno.android.events.CustomEvent;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.managers.RequestManager;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.MobileAppUpdateModel;
import com.briveno.android.model.QueryPayAccountModel;
import com.briveno.android.service.AppDownloadService;
import com.briveno.android.service.ICometService;
import com.briveno.android.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class MainApplication extends Application {
    /**
     * Built in initOptions, so both fields are null until onCreate has run; defaultOptions uses
     * the generic placeholder image.
     */
    public static DisplayImageOptions defaultOptions;
    public static DisplayImageOptions avatarOptions;

    public static final String EVENT_BUS = "eventbus";

    /**
     * Set in onCreate before the init steps run, because initImageLoader, the model getters and
     * the service starters all build on it.
     */
    private Context mContext;
    private SharedPreferences sharedPreferences;
    /**
     * A single editor is shared by every setter, and each setter commits synchronously on the
     * calling thread, so a write is on disk when the setter returns.
     */
    private SharedPreferences.Editor editor;

    /**
     * Holds in-memory message counters, which clearCacheData resets.
     */
    public CacheData cacheData;

    /**
     * Mutable statics shared by the whole process with no synchronization, so they keep screen
     * state only while the process lives.
     */
    public static boolean mForegroundOperation = true;
    public static boolean focus = false;
    public static boolean swap_keyboard = false;
    public static int updateConcernCount = 0;
    public static String locationCity = "";
    public static int char_length = 120;

    /**
     * 获取支付宝账户信息
     */
    public QueryPayAccountModel getAlipayModel() {
        // The stored object is cast to QueryPayAccountModel, so an object of another type under
        // this key would throw ClassCastException.
        QueryPayAccountModel queryPayAccountModel = (QueryPayAccountModel) FileHelper.readDataFromLocal(mContext, FileHelper.ALIPAY_MODEL);
        return queryPayAccountModel;
    }

    public ApplicationModel getApplicationModel() {
        // May yield null when nothing is stored, and startICometService checks for that case.
        ApplicationModel applicationModel = (ApplicationModel) FileHelper.readDataFromLocal(mContext, FileHelper.APPLICATION_MODEL);
        return applicationModel;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Turns off Umeng's automatic per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);

        mContext = getApplicationContext();

        cacheData = new CacheData();

        // The name "shared" must match the "shared.xml" file that cleanSharedPreference deletes.
        sharedPreferences = getSharedPreferences("shared", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        Crashlytics.start(mContext);
        // The image setup comes after mContext is assigned, because initImageLoader picks its
        // cache directories from that context.
        this.initRequest();
        this.initOptions();
        this.initImageLoader();
    }

    private void initOptions() {
        defaultOptions = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.default400).//设置图片在下载期间显示的图片
                        showImageForEmptyUri(R.drawable.default400).//设置图片Uri为空或是错误的时候显示的图片
                        showImageOnFail(R.drawable.default400).//设置图片加载/解码过程中错误时候显示的图片
                        imageScaleType(ImageScaleType.EXACTLY).//设置以何种等比压缩外部图片，生成新图片的宽高均不会小于此ImageView控件的宽高。
                        bitmapConfig(Bitmap.Config.RGB_565).//设置图片的解码类型
                        cacheInMemory(true).//设置下载的图片是否缓存在内存中
                        displayer(new FadeInBitmapDisplayer(50)).///显示图片渐显代码
                        cacheOnDisk(true).//设置下载的图片是否缓存在SD卡中
                        considerExifParams(true).//设置是否考虑JPEG图片的EXIF参数（旋转、翻转）
                        build();
        // Same settings as defaultOptions, except that loading, empty-URI and failure states all
        // show the default avatar icon.
        avatarOptions = (new DisplayImageOptions.Builder()).showImageOnFail(R.drawable.default_avatar_icon).showImageOnLoading(R.drawable.default_avatar_icon).showImageForEmptyUri(R.drawable.default_avatar_icon).imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(50)).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    private void initRequest() {
        RequestManager.init(this);
    }

    private void initImageLoader() {
        File cacheDir = null;
        // When FileHelper.SDCardState() returns true, images are cached under the app's external
        // cache directory; otherwise they go under the internal cache directory, in both cases in
        // an "imageloader" subfolder.
        if (FileHelper.SDCardState()) {
            cacheDir = new File(mContext.getExternalCacheDir(), "/imageloader/");
        } else {
            cacheDir = new File(mContext.getCacheDir() + "/imageloader/");
        }

        Logger.d("imageloader-->" + cacheDir);

        DiskCache diskCache;
        try {
            // The LRU disk cache is capped at AppConfigure.CACHE_THE_IMAGE_SIZE; if its
            // constructor throws IOException, an UnlimitedDiscCache with no size cap is used on
            // the same directory instead.
            diskCache = new LruDiscCache(cacheDir, new Md5FileNameGenerator(), AppConfigure.CACHE_THE_IMAGE_SIZE);
        } catch (IOException e) {
            diskCache = new UnlimitedDiscCache(cacheDir);
        }

        // 创建ImageLoader的配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024)).memoryCacheSize(10 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(AppConfigure.CACHE_THE_IMAGE_SIZE)
                .tasksProcessingOrder(QueueProcessingType.LIFO).diskCache(diskCache)
                .writeDebugLogs().build();

        // Must run before any image is displayed. Loader threads run at priority NORM_PRIORITY - 2
        // (5 - 2 = 3), the memory cache holds 10 * 1024 * 1024 = 10,485,760 bytes, and LIFO order
        // loads the most recent requests first.
        ImageLoader.getInstance().init(config);// 全局初始化此配置
    }

    /**
     * 保存上次检查升级时间
     */
    public void setLastCheckUpdateTime(Long value) {
        this.editor.putLong("last_check_update_time", value);
        this.editor.commit();
    }

    /**
     * 获取上次检查升级时间
     */
    public Long getLastCheckUpdateTime() {
        // Returns 0 when no check has been saved yet, so the first comparison treats the last
        // check as very old.
        return sharedPreferences.getLong("last_check_update_time", 0);
    }

    /**
     * 忽略掉当前升级的版本
     */
    public void setIgnoredUpdateVersion(String value) {
        // Overwrites any earlier value, so only one ignored version is kept.
        this.editor.putString("ignored_update_version", value);
        this.editor.commit();
    }

    public void setCookie(String cookie) {
        this.editor.putString("cookie", cookie);
        this.editor.commit();
    }

    public String getCookie() {
        // Returns an empty string when no cookie is stored.
        return sharedPreferences.getString("cookie", "");
    }

    public boolean isFirstStartApp() {
        // Each of these guide flags defaults to true, so a fresh install reports every guide as
        // pending until its setter stores false.
        return sharedPreferences.getBoolean("firstStartApp", true);
    }

    public boolean isShowGuide() {
        return sharedPreferences.getBoolean("showGuide", true);
    }

    public boolean isShowOptionsGuide() {
        return sharedPreferences.getBoolean("showOptionsGuide", true);
    }

    public boolean isShowAddTravelsGuide() {
        return sharedPreferences.getBoolean("showAddTravelsGuide", true);
    }

    public boolean isShowInvitationGuide() {
        return sharedPreferences.getBoolean("showInvitationGuide", true);
    }

    public void setFirstStartApp(boolean firstStartApp) {
        this.editor.putBoolean("firstStartApp", firstStartApp);
        this.editor.commit();
    }

    public void setShowGuide(boolean showGuide) {
        this.editor.putBoolean("showGuide", showGuide);
        this.editor.commit();
    }

    public void setShowOptionsGuide(boolean showOptionsGuide) {
        this.editor.putBoolean("showOptionsGuide", showOptionsGuide);
        this.editor.commit();
    }

    public void setShowAddTravelsGuide(boolean showAddTravelsGuide) {
        this.editor.putBoolean("showAddTravelsGuide", showAddTravelsGuide);
        this.editor.commit();
    }

    public void setShowInvitationGuide(boolean showInvitationGuide) {
        this.editor.putBoolean("showInvitationGuide", showInvitationGuide);
        this.editor.commit();
    }

    /**
     * 启动IM服务
     */
    public void startICometService() {
        Intent iCometService = new Intent(mContext, ICometService.class);
        ApplicationModel model = getApplicationModel();
        if (model != null) {
            // The IM user name is the "tripapp_" prefix plus the stored uid; with no stored model
            // it falls back to uid 0, giving "tripapp_0".
            iCometService.putExtra("uname", "tripapp_" + model.getUid());
        } else {
            iCometService.putExtra("uname", "tripapp_" + 0);
        }
        startService(iCometService);
    }

    /**
     * 关闭IM服务
     */
    public void stopICometService() {
        Intent iCometService = new Intent(mContext, ICometService.class);
        stopService(iCometService);
    }

    /**
     * 启动app下载服务
     *
     * @param mobileAppUpdateInfo
     */
    public void startAppDownloadService(MobileAppUpdateModel mobileAppUpdateInfo) {
        Intent appDownloadService = new Intent(mContext, AppDownloadService.class);
        // Each of the three fields is read from the argument, so passing null throws
        // NullPointerException.
        appDownloadService.putExtra("newestVersion", mobileAppUpdateInfo.getNewestVersion());
        appDownloadService.putExtra("url", mobileAppUpdateInfo.getDownloadUrl());
        appDownloadService.putExtra("versionState", mobileAppUpdateInfo.getVersionState());
        startService(appDownloadService);
    }

    /**
     * 清除程序配置文件
     */
    public boolean cleanSharedPreference() {
        // Empties the preferences first, then deletes the backing file. It returns true only if
        // the file existed and was deleted; if the file is absent it returns false, even though
        // the values were cleared.
        editor.clear().commit();
        File file = new File("/data/data/" + getPackageName() + "/shared_prefs", "shared.xml");
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the
        // application itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", "common");
        context.startActivity(intent);
    }

    public void startDetailsActivity(Context context, int type, int uid) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isVerification", false);
        intent.putExtra("name", getString(R.string.details));
        // The query carries list and uid as given; for example, type 2 and uid 15 produce
        // "list=2&uid=15".
        intent.putExtra("url", "http://www.tripapp.example/jin.html?list=" + type + "&uid=" + uid);
        // Starts from the application context, which is why the intent above adds
        // FLAG_ACTIVITY_NEW_TASK.
        startActivity(intent);
    }

    public void sendLoginSuccessfulBroadcastReceiver() {
        CustomEvent customEvent = new CustomEvent();
        customEvent.type = "login_successful";
        customEvent.jsonObject = new JSONObject();
        // Subscribers to CustomEvent see type "login_successful" with an empty JSONObject as
        // payload.
        EventBus.getDefault().post(customEvent);
    }

    public void clearCacheData() {
        // Resets only these four counters to zero; any other state in cacheData is left as it was.
        cacheData.imMessageCount = 0;
        cacheData.orderMessageCount = 0;
        cacheData.likeMessageCount = 0;
        cacheData.commentMessageCount = 0;
    }

}
