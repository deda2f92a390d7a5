/*
 * Runs one voice feed entry through two linked state machines: a read state and a loading state
 * for its audio file. Setting READING registers the item as the handler's playing item, then
 * either plays the cached file or starts loading it. When a load finishes, whether it succeeded or
 * failed, the item plays if it is still the handler's playing one and the file exists; otherwise
 * it moves to READ. Playback uses the shared AudioPlayer. If it plays to the end, the item is
 * queued on the handler before it returns to READ. Remote audio is downloaded into the voice
 * directory, and the bound view is refreshed through release after downloads and playback end.
 */
package com.velrizo.feed.vm;

import com.velrizo.base.AudioPlayer;
import com.velrizo.base.IUI;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.opensourcemodified.com.zhy.okhttputils.ZXFileCallback;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.DataBindingUtils;
import com.velrizo.base.utils.FileUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.feed.SendState;
import com.velrizo.feed.vm.abs.AbsCompoundFeedItemViewModel;
import com.velrizo.feed.widget.FeedItemViewStyle;
import com.velrizo.feed.widget.left.LeftVoiceFeedItemView;
import com.velrizo.models.FeedModel;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

import okhttp3.Call;

public class VoiceFeedItemViewModel extends AbsCompoundFeedItemViewModel {
//region field
    private static final String TAG = "xs[VoiceFeedItemVM]";
    private String url;
    private int position;
    private ReadState readState = ReadState.UNREAD;
    private LoadingState loadingState = LoadingState.UNLOAD;
    private String fileName;
    private LeftVoiceFeedItemView view;
    private ConcreteHandler handler;
    private FeedModel feedModel;
//endregion field

    @Override
    public void bindUi(IUI iUI) {
        setView((LeftVoiceFeedItemView) iUI);
    }

    @Override
    public IUI getUi() {
        return getView();
    }
//region constructor
    public VoiceFeedItemViewModel(FeedModel feedModel, int position, String url, ReadState readState,
                                  SendState sendState, FeedItemViewStyle style,
                                  ConcreteHandler handler) {
        super(feedModel, sendState, style, handler);
        this.position = position;
        this.url = url;
        this.readState = readState;
        // url must already be set here, because the cache name is StringUtils.md5 of url plus
        // .mp3, and isDownloaded reads both url and fileName.
        this.fileName = StringUtils.md5(this.url) + ".mp3";
        // If a file already exists at the local path, the item starts as LOADED and playback can
        // begin without a download.
        this.loadingState = (isDownloaded() ? LoadingState.LOADED : LoadingState.UNLOAD);
        this.handler = handler;
        this.feedModel = feedModel;
    }

    @Deprecated
    public VoiceFeedItemViewModel(FeedModel feedModel, SendState sendState) {
        // Uses the plain style and no handler; the read and loading transitions dereference
        // handler, so one has to be supplied through setHandler before they run.
        this(feedModel, sendState, FeedItemViewStyle.PLAIN, null);
    }

    public VoiceFeedItemViewModel(FeedModel feedModel, SendState sendState, FeedItemViewStyle style, ConcreteHandler handler) {
        // feedModel and its voice must be non-null; the stored read value goes through
        // ReadState.fromValue, so a model can only yield UNREAD or READ.
        this(feedModel, feedModel.getVoice().position, feedModel.getVoice().url,
                ReadState.fromValue(feedModel.getReadState()), sendState, style, handler);
    }

//endregion constructor

    public void setHandler(ConcreteHandler handler) {
        this.handler = handler;
    }

    public LeftVoiceFeedItemView getView() {
        return view;
    }

    public void setView(LeftVoiceFeedItemView iUI) {
        AppDebugLog.logState("setUI() called with: this = " + this + "], iUI = [" + iUI + "]");
        // The previous view is kept so that DataBindingUtils.unbindView receives both the old and
        // the new view after the field has been replaced.
        LeftVoiceFeedItemView oldView = view;
        this.view = iUI;
        DataBindingUtils.unbindView(this, oldView, iUI);
    }

    @Override
    public void release() {
        AppDebugLog.logState("notifyDataChanged() called with: " + "this = [" + this + "], getUI() = [" + getView() + "]");
        if (getView() != null) {
            getView().onUiRefresh();
        }
    }

    public void toggleReadState() {
        // A playing item moves to READ, which stops its audio if it is the handler's registered
        // item; any other state, including UNREAD and READ, moves to READING and starts playback
        // or loading.
        switch (getReadState()) {
            case READING:
                setReadState(ReadState.READ);
                break;
            default:
                setReadState(ReadState.READING);
                break;
        }
    }
//region download & loading
    /**
     * 手动加载：
     * 1. 网址不是网络地址（本地文件），直接加载成功
     * 2. 网址是网络地址，尝试下载，下载结束（无论成功或失败）都置为加载完成
     */
    public void download() {
        AppDebugLog.logState("start download: " + url);
        // Setting LOADED on this path can start playback at once, when this item is the handler's
        // playing one.
        if (!StringUtils.isWebUrl(url)) {
            //本地文件
            setLoadingState(LoadingState.LOADED);
            release();
        } else {
            //下载
            startDownload(url);
        }
    }

    private void startDownload(String url) {
        // Progress is ignored, and both outcomes set LOADED; after a failure, setLoadingState
        // finds no file and moves the read state through ON_READ to READ instead of playing.
        OkHttpUtils.get()
                .url(url)
                .build().execute(new ZXFileCallback(getVoiceDir(), fileName) {
            @Override
            public void inProgress(float progress, long total, long id) {
            }

            @Override
            public void onError(Call call, Exception e) {
                AppDebugLog.logState("onError :" + e.getMessage());
                setLoadingState(LoadingState.LOADED);
                release();
            }

            @Override
            public void onResponse(File file) {
                AppDebugLog.logState("onResponse :" + file.getAbsolutePath());
                setLoadingState(LoadingState.LOADED);
                release();
            }
        });
    }

    public static String getVoiceDir() {
        return ApplicationUtils.getVoicePath();
    }
//endregion download loading

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

//region 播放状态
    public ReadState getReadState() {
        return readState;
    }
    public void setReadState(ReadState readState) {
        // Calls that repeat the current state are ignored. READING either plays the cached file or
        // switches loading to LOADING, which triggers the download, and playback then starts from
        // setLoadingState once the state reaches LOADED.
        if (readState != this.readState) {
            this.readState = readState;
            AppDebugLog.logState("setReadState() called with: " + "this = ["
                    + this + "], readState = [" + readState + "]");
            switch (readState) {
                case READING:
                    handler.setPlaying(this);
                    if (isDownloaded()) {
                        startPlayback();
                        notifyHandlerLoaded();
                    } else {
                        setLoadingState(LoadingState.LOADING);
                    }
                    break;
                case READ:
                    ConcreteHandler handler = this.handler;
                    // If another item is registered as playing, READ only changes this item's
                    // state and leaves that playback running.
                    if (handler.getPlayingViewModel() == this) {
                        handler.setPlaying(null);
                        if (isPlaying()) {
                            stopPlaying();
                        }
                    }
                    break;
                case ON_READ:
                    // ON_READ never persists: the item is queued on the handler and then set to
                    // READ within the same call, so getReadState returns READ afterwards.
                    enqueueForPlay();
                    setReadState(ReadState.READ);
                    break;
            }
        }
    }
    private void enqueueForPlay() {
        if (handler != null) {
            handler.enqueue(this);
        }
    }
    private void stopPlaying() {
        AppDebugLog.logState("stopPlaying() called with: " + "this = ["
                + this + "]");
        AudioPlayer.stop();
    }

    private boolean isPlaying() {
        // Checks whether the shared AudioPlayer is playing this item's own local file, so
        // stopPlaying runs only for this item's audio.
        return AudioPlayer.getInstance().isPlayingFile(getLocalPath());
    }
//endregion play state
//region entrance of download and ui update
    private void startPlayback() {
        AppDebugLog.logState("startPlay() called with: " + "this = ["
                + this + "]");
        // On completion, reaching the end gives ON_READ, which queues the item and then sets READ;
        // stopping early sets READ directly, and in both cases the view refreshes afterwards.
        AudioPlayer.getInstance().play(getLocalPath(), new AudioPlayer.OnCompletionListener() {
            @Override
            public void onComplete(boolean hasPlayedToEnd) {
                AppDebugLog.logState("onCompletion() called with: " + "this = ["
                        + this + "], hasPlay2End = [" + hasPlayedToEnd + "]");
                if (hasPlayedToEnd) {
                    setReadState(ReadState.ON_READ);
                } else {
                    setReadState(ReadState.READ);
                }
                //播放结束后主动更新ui状态
                release();
            }
        });
    }

    private String getLocalPath() {
        String path = FileUtils.stripFileScheme(getUrl());
        // When FileUtils.stripFileScheme yields null for the url, the path falls back to the voice
        // directory joined with fileName; otherwise its result is used as the path.
        if (path == null) {
            path = getVoiceDir() + File.separator + getFileName();
        }
        return path;
    }

    private String getFileName() {
        return fileName;
    }

    private void setFileName(String fileName) {
        this.fileName = fileName;
    }

//endregion
//region 加载状态
    public LoadingState getLoadingState() {
        return loadingState;
    }
    public void setLoadingState(LoadingState loadingState) {
        // Calls that repeat the current state are ignored, so the nested LOADED call from the
        // LOADING branch runs once. LOADED acts only when this item is the handler's playing one:
        // it plays the file if present, otherwise it ends the read through ON_READ, and both paths
        // report through notifyHandlerLoaded.
        if (loadingState != this.loadingState) {
            this.loadingState = loadingState;
            AppDebugLog.logState("setLoadingState() called with: " + "this = ["
                    + this + "], loadingState = [" + loadingState + "]");
            switch (loadingState) {
                case LOADED:
                    ConcreteHandler handler = this.handler;
                    if (handler.getPlayingViewModel() == this) {
                        if (isDownloaded()) {
                            startPlayback();
                            notifyHandlerLoaded();
                        } else {
                            setReadState(ReadState.ON_READ);
                            notifyHandlerLoaded();
                        }
                    }
                    break;
                case LOADING:
                    // If the file is already on disk, the download is skipped and the state moves
                    // straight to LOADED.
                    if (!isDownloaded()) {
                        download();
                    } else {
                        setLoadingState(LoadingState.LOADED);
                    }
                    break;
            }
        }
    }

    private void notifyHandlerLoaded() {
        // Passes the FeedModel to handler.onDetailClicked once the audio has started or has been
        // found missing; skipped without a handler or model.
        if (handler != null && feedModel != null) {
            handler.onDetailClicked(feedModel);
        }
    }

    private boolean isDownloaded() {
        // Returns false for a null fileName without touching the file system; otherwise checks
        // whether a file exists at getLocalPath.
        return fileName != null && new File(getLocalPath()).exists();
    }
//endregion

    /**
     * 将本地录音文件复制到语音缓存目录
     */
    public void migrateLocalFile(FeedModel feedModel) {
        //确保voice文件夹存在
        String voicePath = getVoiceDir();
        // Created before the copy so the target directory exists; mkdirs leaves an existing
        // directory as it is.
        new File(voicePath).mkdirs();
        // The current url is read as a plain file path here, so url must still point at the
        // recorded file when this runs.
        File previousLocalFile = new File(getUrl());
        if (!previousLocalFile.exists()) {
            //本地文件不存在
            CrashUtils.logExceptionWithMessage("发布Feed后刚成功，准备转移文件时本地路径失效",
                    new RuntimeException("previousLocalFile = [" + previousLocalFile + "]"));
        } else {
            //本地文件存在，复制到录音缓存位置
            setUrl(feedModel.getVoice().url);
            setFileName(StringUtils.md5(getUrl()) + ".mp3");
            String newLocalPath = getLocalPath();
            FileUtils.copyFile(previousLocalFile, new File(newLocalPath));
        }
    }

    public enum ReadState {
        UNREAD(0), READ(1), READING(3), ON_READ(4);

        int value;

        ReadState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
        public static ReadState fromValue(int readStateValue) {
            // Only 0 maps to UNREAD, and any other value maps to READ; for example, 3, which is
            // the value of READING, comes back as READ.
            return readStateValue == 0 ? UNREAD : READ;
        }
    }

    public enum LoadingState {
        UNLOAD, LOADING, LOADED
    }

    /**
     * Adds the single playing slot that setReadState and setLoadingState compare against, and the
     * queue that receives items that played to the end.
     */
    public interface ConcreteHandler extends IFeedItemViewModel.ConcreteHandler {
        void enqueue(VoiceFeedItemViewModel vm);
        void setPlaying(VoiceFeedItemViewModel vm);
        VoiceFeedItemViewModel getPlayingViewModel();
    }
}
