/*
 * Runs a live room screen: it shows the room's video stream from LiveMusicManager, the price and
 * balance in coins, the host's name and avatar, incoming comments and prize notices, and it lets
 * the user send comments, recharge or start a game. Room info comes either serialized in the
 * intent or by id through loadRoomDetail. Each onResume joins the room, attaches the player view
 * and starts a loop through handler and refreshTask that fetches live data again 3 seconds after
 * each failed or non-empty reply. The join reply in roomDetail takes precedence over roomItem and
 * supplies the signKey for polling. onPause stops the loop and the event subscription, and
 * onDestroy releases the player and leaves the room.
 */
package cn.galtadex.cupid.android.module.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.EnvConfig;
import cn.galtadex.cupid.android.common.LiveMusicManager;
import cn.galtadex.cupid.android.common.inject.BindClick;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.base.BaseActivity2;
import cn.galtadex.cupid.android.common.control.PlayerView;
import cn.galtadex.cupid.android.common.control.RoundHeadView;
import cn.galtadex.cupid.android.common.control.adapter.CommonListAdapter;
import cn.galtadex.cupid.android.common.control.adapter.holder.ListViewHolder;
import cn.galtadex.cupid.android.common.pay.PayResultEvent;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.common.im.EventBusManager;
import cn.galtadex.cupid.android.common.im.MessageHandler;
import cn.galtadex.cupid.android.common.im.message.CommentMessage;
import cn.galtadex.cupid.android.common.im.message.CommentSender;
import cn.galtadex.cupid.android.common.im.message.LiveNotifyMessage;
import cn.galtadex.cupid.android.module.common.activity.LauncherActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.live.LiveApi;
import cn.galtadex.cupid.android.module.live.data.DynamicInfo;
import cn.galtadex.cupid.android.module.live.data.ProductItem;
import cn.galtadex.cupid.android.module.live.data.PlaceholderBean;
import cn.galtadex.cupid.android.module.live.data.RoomInfo2;
import cn.galtadex.cupid.android.module.live.dialog.CommentDialog;
import cn.galtadex.cupid.android.module.live.view.ProductDetailView;
import cn.galtadex.cupid.android.module.live.view.RoomMemberView;
import cn.galtadex.cupid.android.module.live.view.SlideDetailsLayout;
import cn.galtadex.cupid.android.module.live.view.TipView;
import cn.galtadex.cupid.android.module.play.activity.PlayActivity;
import cn.galtadex.cupid.android.utils.LoadingController;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.NetworkUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;
import cn.galtadex.cupid.android.utils.ViewUtils;
import cn.galtadex.cupid.android.utils.callback.ResultCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 房间
 */
@ViewInject(value = R.layout.activity_live_room)
public class LiveRoomActivity extends BaseActivity2 {

    /**
     * 视频容器
     */
    @ViewInject(value = R.id.sdl_container)
    private SlideDetailsLayout slideDetailsLayout;
    /**
     * Receives the PlayerView returned by LiveMusicManager in attachVideoView; each call adds
     * whatever view the manager returns.
     */
    @ViewInject(value = R.id.video_view_container)
    private FrameLayout videoViewContainer;

    /**
     * Its width is the upper bound used by adjustProductWidth when sizing productContainer.
     */
    @ViewInject(value = R.id.view_top_container)
    private View topContainer;
    /**
     * 加载窗口
     */
    @ViewInject(value = R.id.vg_loading)
    private ViewGroup loadingContainer;
    /**
     * Shown and hidden together with loadingContainer by the callback of loadingHelper.
     */
    @ViewInject(value = R.id.vg_container_loading)
    private ViewGroup loadingPanel;
    /**
     * 直播人员信息
     */
    @ViewInject(value = R.id.view_product)
    private ViewGroup productContainer;
    /**
     * Shows the avatar from the latest live data, with a user placeholder image.
     */
    @ViewInject(value = R.id.head_view)
    private RoundHeadView headView;
    /**
     * Receives each live data object, and its measured width reduces the room left for
     * productContainer.
     */
    @ViewInject(value = R.id.member_view)
    private RoomMemberView memberView;
    /**
     * Holds the host nickname from live data, not the product name; it is cleared when both
     * nickname and avatar are empty.
     */
    @ViewInject(value = R.id.tv_product_name)
    private TextView productNameText;
    /**
     * 展示币信息
     */
    @ViewInject(value = R.id.tv_coin)
    private TextView coinText;
    /**
     * Only set from roomDetail.baseInfo, so it keeps its layout text until a join reply with base
     * info has arrived.
     */
    @ViewInject(value = R.id.tv_balance_coin)
    private TextView balanceText;
    /**
     * Its icon is swapped in showHideDanmaku to match whether the comment list is visible.
     */
    @ViewInject(value = R.id.btn_showhide_danmaku)
    private ImageView danmakuToggle;

    /**
     * 弹幕
     */
    @ViewInject(value = R.id.tv_notify)
    private TipView notifyTip;
    /**
     * Set not to close by itself; only the video size callback shows or hides it.
     */
    @ViewInject(value = R.id.tv_warning)
    private TipView warningTip;
    /**
     * Displays at most five comments, the newest at the bottom.
     */
    @ViewInject(value = R.id.rlv_container_comment)
    private RecyclerView commentList;
    /**
     * Created on the first showComment call and reused afterwards; onDestroy dismisses it if it is
     * still showing.
     */
    private CommentDialog commentDialog;
    /**
     * Stays null until the first comment message for this room arrives.
     */
    private CommentAdapter commentAdapter;

    /**
     * Gets the product name and pictures from bindRoomInfo, and the room id whenever the slide
     * layout opens.
     */
    @ViewInject(value = R.id.pdv_container)
    private ProductDetailView productDetailView;

    /**
     * 从上个页面传过来的房间信息
     */
    private ProductItem roomItem;
    /**
     * 直播详情
     */
    private RoomInfo2 roomDetail;
    /**
     * 直播间配置
     */
    private PlaceholderBean roomConfig;

    /**
     * 房间id
     */
    private String roomId;
    /**
     * Backing list shared with commentAdapter; onCommentNotifyCallbackMsg caps it at five by
     * dropping the oldest entry.
     */
    private List<CommentItem> comments;
    /**
     * 是否已加入房间
     */
    private boolean joined = false;
    /**
     * The controller reports true to show both loading views and false to hide them, so every show
     * and hide in this class toggles the two together.
     */
    private LoadingController loadingHelper = new LoadingController(new ResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean result) {
            if (result) {
                loadingPanel.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.VISIBLE);
            } else {
                loadingPanel.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.GONE);
            }
        }
    });

    /**
     * 定时任务,获取房间更新数据
     */
    private Handler handler = new Handler();
    /**
     * Posted 3 seconds ahead by scheduleLiveDataRefresh(true); onPause removes it along with every
     * other pending handler task.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadLiveData();
        }
    };
    /**
     * Kept so that onBack can cancel a config request that is still running.
     */
    private ApiRequest<PlaceholderBean> roomConfigRequest;
    /**
     * Latest live data request; onPause and onBack cancel it so that no reply can schedule another
     * fetch.
     */
    private ApiRequest<DynamicInfo> liveDataRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the annotated view fields are set up by this call, so every view field is
        // used only after it.
        setContentView(ViewInjector.inject(this));
        comments = new ArrayList<>();
        // The base title view is re-anchored between the left and right page buttons instead of
        // being centered; passing 0 clears the centering rule.
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_page_left_btn);
        titleParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_page_right_btn);

        commentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Comment rows fade in and out over 500 ms as onCommentNotifyCallbackMsg adds and removes
        // them.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(500);
        animator.setRemoveDuration(500);
        commentList.setItemAnimator(animator);

        // Opening the detail panel hands the current room id to productDetailView; offset changes
        // are ignored.
        slideDetailsLayout.setOnSlideDetailsListener(new SlideDetailsLayout.SlideListener() {
            @Override
            public void onStateChanged(SlideDetailsLayout.SlideState state) {
                if (state == SlideDetailsLayout.SlideState.OPEN) {
                    productDetailView.setCatchLogRoomId(roomId);
                }
            }

            @Override
            public void onOffsetChanged(float offset) {

            }
        });

        warningTip.setAutoClose(false);

        // A serialized roomItem lets the price and title show at once, while a bare roomId needs
        // loadRoomDetail first; with neither extra, roomId stays null.
        if (getIntent().hasExtra("roomItem")) {
            roomItem = (ProductItem) getIntent().getSerializableExtra("roomItem");
            roomId = roomItem.roomId;
            bindRoomInfo();
        } else if (getIntent().hasExtra("roomId")) {
            roomId = getIntent().getStringExtra("roomId");
            loadRoomDetail();
        }

        // With forceShow false and no callback this only stores roomConfig, with no dialog or
        // toast.
        loadRoomConfig(false, null);

        // onReady hides the loading views and attaches the player view at once, while onStopped
        // only hides them.
        LiveMusicManager.getInstance().setListener(new LiveMusicManager.LiveVideoListener() {
            @Override
            public void onReady() {
                loadingHelper.hide();
                LogUtils.log("加载视频loading-关闭对话框-onDataPrepared");
                refreshRoom(false);
            }

            @Override
            public void onStopped() {
                loadingHelper.hide();
                LogUtils.log("加载视频loading-关闭对话框-onVideoPrepared");
            }

            @Override
            public void onVideoSizeChanged(int w, final int h, final int state) {
                // Only a zero width reaches the tip; the post moves the change onto the thread
                // that created handler, the main thread, whatever thread reports the size.
                if (w == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // States 1 and 2 hide the warning; any other state shows it.
                            if (state == 1 || state == 2) {
                                warningTip.hide();
                            } else {
                                warningTip.show();
                            }
                        }
                    });
                }
            }
        });

        // Paired with stop in onDestroy, while register and unregister follow onResume and
        // onPause.
        EventBusManager.getInstance().start();
    }

    /**
     * 根据房间id拉取房间信息
     */
    private void loadRoomDetail() {
        // Without a network connection the screen closes at once and no request is made.
        if (!NetworkUtils.isConnected(LiveRoomActivity.this)) {
            ToastUtils.show(getString(R.string.error_unnet));
            finish();
            return;
        }
        loadingHelper.show();
        LogUtils.log("加载视频loading-显示对话框-loadRoomDetail");
        // On failure only a toast is shown: the screen stays open with roomItem null, and the join
        // from onResume still runs.
        LiveApi.getRoomDetail(roomId, new ResponseCallback<ProductItem>() {
            @Override
            public void onFailure(ApiRequest request, ResponseError e) {
                loadingHelper.hide();
                LogUtils.log("加载视频loading-关闭对话框-loadRoomDetail");
                if (e != null) {
                    ToastUtils.show(e.toString());
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ProductItem data) {
                loadingHelper.hide();
                LogUtils.log("加载视频loading-关闭对话框-loadRoomDetail");
                roomItem = data;
                bindRoomInfo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attaches the player view 200 ms later while the loading views show, then unmutes and
        // starts ringer monitoring.
        refreshRoom(true);
        LiveMusicManager.getInstance().setMuted(false);
        LiveMusicManager.getInstance().startRingerMonitor();

        // The room is joined again on every resume, and passing false fetches live data
        // immediately, which starts the polling loop.
        joinRoom();
        scheduleLiveDataRefresh(false);

        EventBusManager.getInstance().register(this);
    }

    /**
     * The sticky pay result is removed from the default EventBus as soon as it arrives, so a later
     * registration does not receive it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPayResultEvent(PayResultEvent payResultEvent) {
        EventBus.getDefault().removeStickyEvent(payResultEvent);
    }

    /**
     * true shows loading and attaches after 200 ms; false attaches at once. onPause drops the
     * delayed attach if it comes within those 200 ms.
     */
    private void refreshRoom(boolean isInit) {
        if (isInit) {
            loadingHelper.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attachVideoView();
                    loadingHelper.hide();
                }
            }, 200);
        } else {
            attachVideoView();
        }
    }

    /**
     * When the manager returns null, nothing is attached.
     */
    private void attachVideoView() {
        PlayerView view = LiveMusicManager.getInstance().showVideoView();
        if (view != null) {
            videoViewContainer.addView(view);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clears refreshTask, any delayed attach from refreshRoom and pending warning tip posts,
        // since they all share this handler.
        handler.removeCallbacksAndMessages(null);
        // A live-data reply still on its way would queue the next fetch: it is dropped as well.
        if (liveDataRequest != null) {
            liveDataRequest.cancel();
        }

        EventBusManager.getInstance().unregister(this);
        LiveMusicManager.getInstance().stopRingerMonitor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops events, releases the player, then tells the server the user left, ignoring the
        // reply because the callback is null.
        EventBusManager.getInstance().stop();
        LiveMusicManager.getInstance().release();
        LiveApi.exitRoom(roomId, null);

        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent carrying recharge=true reopens the recharge page 500 ms later, posted on the
        // window's decor view.
        boolean needReopenRecharge = intent.getBooleanExtra("recharge", false);
        if (needReopenRecharge) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openRecharge();
                }
            }, 500);
        }
    }


    /**
     * 进入房间
     */
    private void joinRoom() {
        // Before the first successful join the full loading views are used; later resumes show the
        // loading dialog instead.
        if (!joined) {
            loadingHelper.show();
            LogUtils.log("加载视频loading-显示对话框-joinRoom");
        } else {
            showLoadingDialog("");
        }
        LiveApi.joinRoom(roomId, new ResponseCallback<RoomInfo2>() {
            @Override
            public void onFailure(ApiRequest request, ResponseError e) {
                if (!joined) {
                    loadingHelper.hide();
                    LogUtils.log("加载视频loading-关闭对话框-joinRoom");
                } else {
                    dismissLoadingDialog();
                }

                // Any failed join, first or later, shows the error and closes the screen.
                ToastUtils.show(e.toString());
                finish();
            }

            @Override
            public void onSuccess(ApiRequest request, RoomInfo2 data) {
                if (!joined) {
                    loadingHelper.hide();//无论成功或失败
                    LogUtils.log("加载视频loading-关闭对话框-joinRoom");
                } else {
                    dismissLoadingDialog();
                }

                // A null reply closes the screen only on the first join; on later resumes it is
                // ignored.
                if (data == null) {
                    if (!joined) {
                        ToastUtils.show("数据加载失败，请稍候重试");
                        finish();
                    }
                } else {
                    roomDetail = data;
                    bindRoomInfo();
                    if (roomDetail != null) {
                        // The join reply's dynamic info is bound at once, so host and member views
                        // fill before the first poll answers.
                        liveData = roomDetail.dynamicInfo;
                    }
                    bindLiveData();

                    // The stream is only set up once, from details that hold base info. joined is
                    // set afterwards, so later resumes only rebind room and live data.
                    if (!joined && roomDetail.baseInfo != null) {
                        // The extra loading show is used only while the manager has no player view
                        // yet; onReady or onStopped hides it again.
                        if (!LiveMusicManager.getInstance().hasVideoView()) {
                            loadingHelper.show(2);
                            LogUtils.log("加载视频loading-显示对话框-join");
                        }
                        // The manager gets the channel and both stream URLs from base info.
                        LiveMusicManager.getInstance().setRoom(roomDetail.baseInfo.channel
                                , roomDetail.baseInfo.getMainStreamUrl(), roomDetail.baseInfo.getSubStreamUrl());
                        joined = true;
                    }
                }
            }
        });
    }

    /**
     * Removing first keeps at most one refreshTask pending. Example: onResume fetches at 0 s, the
     * reply lands at 0.4 s, and the next fetch runs at 3.4 s.
     */
    private void scheduleLiveDataRefresh(boolean refresh) {
        LogUtils.log("定时获取Livedata->" + refresh);
        handler.removeCallbacks(refreshTask);
        if (refresh) {
            handler.postDelayed(refreshTask, 3000);
        } else {
            loadLiveData();
        }
    }

    /**
     * Latest live data, set from the join reply and then replaced by each non-null poll reply.
     */
    private DynamicInfo liveData;

    private void loadLiveData() {
        // The key comes from the join reply's dynamic info and is sent empty until one has
        // arrived; poll replies update liveData but never this key.
        String signKey = "";
        if (roomDetail != null && roomDetail.dynamicInfo != null) {
            signKey = roomDetail.dynamicInfo.signKey;
        }
        liveDataRequest = LiveApi.getLiveData(roomId, signKey, new ResponseCallback<DynamicInfo>() {
            @Override
            public void onFailure(ApiRequest request, ResponseError e) {
                // destroyed comes from the base class; a failure retries after 3 seconds unless
                // the screen is gone.
                if (!destroyed) {
                    scheduleLiveDataRefresh(true);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, DynamicInfo data) {
                // A null reply schedules nothing, so polling stops until the next onResume.
                if (data != null) {
                    liveData = data;
                    bindLiveData();

                    if (!destroyed) {
                        scheduleLiveDataRefresh(true);
                    }
                }
            }
        });
    }

    /**
     * 直播间后台配置
     */
    private void loadRoomConfig(boolean forceShow, ResultCallback<PlaceholderBean> callback) {
        // forceShow wraps the request in the loading dialog; on failure the error toast and null
        // result go out only when a callback is given.
        if (forceShow) {
            showLoadingDialog("");
        }
        roomConfigRequest = LiveApi.getProduct(roomId, new ResponseCallback<PlaceholderBean>() {
            @Override
            public void onFailure(ApiRequest request, ResponseError e) {
                if (forceShow) {
                    dismissLoadingDialog();
                }

                if (callback != null) {
                    callback.onResult(null);
                    ToastUtils.show(e.toString());
                }
            }

            @Override
            public void onSuccess(ApiRequest request, PlaceholderBean data) {
                if (forceShow) {
                    dismissLoadingDialog();
                }
                // The reply is stored even when it is null, and the callback gets the same value.
                roomConfig = data;
                if (callback != null) {
                    callback.onResult(data);
                }
            }
        });
    }

    /**
     * Base info from the join reply wins and is the only source of the balance; roomItem fills
     * only price, title and pictures. Example: balance 120 and unitCoin 10 show "余额:120" and
     * "10币/次".
     */
    private void bindRoomInfo() {
        if (roomDetail != null && roomDetail.baseInfo != null) {
            balanceText.setText(String.format("余额:%d", roomDetail.baseInfo.balance));
            coinText.setText(String.format("%d币/次", roomDetail.baseInfo.unitCoin));
            setTitle(roomDetail.baseInfo.productName);
            productDetailView.setProduct(roomDetail.baseInfo.productName, roomDetail.baseInfo.productPicUrls);
        } else {
            if (roomItem != null) {
                coinText.setText(String.format("%d币/次", roomItem.unitCoin));
                setTitle(roomItem.productName);
                productDetailView.setProduct(roomItem.productName, roomItem.productPicUrls);
            }
        }
    }

    /**
     * When nickname and avatar are both empty the container becomes INVISIBLE, so it keeps its
     * space but shows nothing.
     */
    private void bindLiveData() {
        if (liveData != null) {
            memberView.setDynamicData(liveData);
            if (TextUtils.isEmpty(liveData.nickname) && TextUtils.isEmpty(liveData.avatar)) {
                productContainer.setVisibility(View.INVISIBLE);
                productNameText.setText("");
            } else {
                productContainer.setVisibility(View.VISIBLE);
                productNameText.setText(liveData.nickname);
                headView.loadImage(liveData.avatar, R.drawable.placeholder_user);
            }
            adjustProductWidth();
        }
    }

    private void adjustProductWidth() {
        // Posting waits until after layout, so the measured widths are known. Example: top 1080
        // px, members 300 px, 15 dp at density 3 equals 45 px, so the limit is 735; a width of 800
        // becomes 735 and 600 stays 600.
        productContainer.post(new Runnable() {
            @Override
            public void run() {
                int productWidth = ViewUtils.measureWidth(productContainer);
                int memberWidth = ViewUtils.measureWidth(memberView);
                int topWidth = topContainer.getWidth();
                int maxWidth = topWidth - memberWidth - ViewUtils.dp2px(15.0F);
                if (productWidth > maxWidth) {
                    productWidth = maxWidth;
                }

                ViewUtils.setWidth(productContainer, productWidth);
            }
        });
    }

    /**
     * Both this button and btn_change_screen end up calling the manager's switchCamera.
     */
    @BindClick(value = R.id.btn_change_video)
    private void switchCamera() {
        LiveMusicManager.getInstance().switchCamera();
    }

    @BindClick(value = R.id.btn_change_screen)
    private void changeScreen() {
        switchCamera();
    }

    @BindClick(value = R.id.tv_btn_recharge)
    private void buyCoin() {
        openRecharge();
    }

    @BindClick(value = R.id.tv_btn_start_game)
    private void startGame() {
        // Nothing is played before details with base info have come. A balance equal to the unit
        // cost is enough to play. A smaller one goes straight to recharge without asking the server.
        if (roomDetail == null || roomDetail.baseInfo == null) {
            return;
        }
        if (roomDetail.baseInfo.balance < roomDetail.baseInfo.unitCoin) {
            //余额不足，跳转到充值页面
            openRecharge();
            return;
        }

        showLoadingDialog("");
        // The server decides whether the room is free: a reply of 1 shows a busy toast, and any
        // other value opens PlayActivity with this room's base info.
        LiveApi.checkRoom(roomId, new ResponseCallback<Integer>() {
            @Override
            public void onFailure(ApiRequest request, ResponseError e) {
                dismissLoadingDialog();
                ToastUtils.show(e.toString());
            }

            @Override
            public void onSuccess(ApiRequest request, Integer data) {
                dismissLoadingDialog();
                if (data == 1) {
                    //游戏进行中返回状态不可进入
                    ToastUtils.show("正在游戏中，请稍后重试");
                } else {
                    //进入游戏
                    ActivityStack.startActivityWithExtras(PlayActivity.class, "roomData"
                            , roomDetail.baseInfo);
                }
            }
        });
    }

    /**
     * Toggles the comment list and swaps the toggle icon to match the new visibility.
     */
    @BindClick(value = R.id.btn_showhide_danmaku)
    private void showHideDanmaku() {
        if (commentList.getVisibility() == ViewGroup.VISIBLE) {
            commentList.setVisibility(ViewGroup.GONE);
            danmakuToggle.setImageResource(R.drawable.btn_open_danmaku);
        } else {
            commentList.setVisibility(ViewGroup.VISIBLE);
            danmakuToggle.setImageResource(R.drawable.btn_close_danmaku);
        }
    }

    @BindClick(value = R.id.btn_danmaku)
    private void showComment() {
        // The dialog is built once; its callback sends the typed text for this room and shows the
        // loading dialog until a result comes.
        if (commentDialog == null) {
            commentDialog = new CommentDialog(this, new ResultCallback<String>() {
                @Override
                public void onResult(String data) {
                    showLoadingDialog("");
                    // A false return means nothing was sent and no result will follow, so the
                    // dialog is dismissed here; a later true result clears the input, a false one
                    // shows a toast.
                    if (!CommentSender.send(roomId, data, new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            dismissLoadingDialog();
                            if (!result) {
                                ToastUtils.show(getString(R.string.send_failed));
                            } else {
                                commentDialog.clearText();
                            }
                        }
                    })) {
                        dismissLoadingDialog();
                        ToastUtils.show(getString(R.string.send_failed));
                    }
                }
            });
        }
        commentDialog.show();
    }

    /**
     * Opens the web page at the configured charge URL with a fixed recharge title.
     */
    private void openRecharge() {
        startActivity(new Intent(this, WebDetailActivity.class)
                .putExtra("url", EnvConfig.chargeUrl)
                .putExtra("title", "充值"));
    }

    @Override
    protected void onBack() {
        // Pending config and live data requests are cancelled and cleared so that their replies do
        // nothing after leaving.
        if (roomConfigRequest != null) {
            roomConfigRequest.cancel();
            roomConfigRequest = null;
        }

        if (liveDataRequest != null) {
            liveDataRequest.cancel();
            liveDataRequest = null;
        }

        // When this is the only activity left, the launcher screen is started first so that going
        // back does not leave the app empty.
        if (ActivityStack.size() == 1) {
            ActivityStack.startActivityWithExtras(LauncherActivity.class);
        }

        super.onBack();
    }

    @MessageHandler(value = CommentMessage.class)
    private void onCommentNotifyCallbackMsg(CommentMessage msg) {
        // Messages for other rooms are ignored. Example: with five items a sixth arrives; size 5 >
        // 4 removes index 0 and notifies, then the add brings it back to five.
        if (!TextUtils.isEmpty(roomId) && roomId.equals(msg.getData().roomId)) {
            if (comments.size() > 4) {
                comments.remove(0);
                commentAdapter.notifyItemRemoved(0);
            }
            comments.add(new CommentItem(msg.getData().nickname, msg.getData().content));
            // The adapter is created on the first matching comment, so the removal branch above
            // only runs once it exists.
            if (commentAdapter == null) {
                commentAdapter = new CommentAdapter(this, comments);
                commentList.setAdapter(commentAdapter);
            } else {
                commentAdapter.notifyItemInserted(comments.size() - 1);
            }
        }
    }

    @MessageHandler(value = LiveNotifyMessage.class)
    private void onLiveNotifyCallbackMsg(LiveNotifyMessage msg) {
        // Only notices of type "1" are shown, and they carry the winner's nickname and prize.
        if (!TextUtils.isEmpty(roomId) && roomId.equals(msg.getData().roomId)) {
            if (msg.getData().type != null && msg.getData().type.equals("1")) {
                showNotice(msg.getData().nickname, msg.getData().prize);
            }
        }
    }

    /**
     * The two color spans assume the formatted text starts with the nickname and ends with the
     * prize. Example: "Ann" and "Bear" in a 20-character text color 0–3 and 16–20.
     */
    private void showNotice(String nickname, String prize) {
        String text = String.format(getString(R.string.room_notify), nickname, prize);
        SpannableString spanString = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.roomnotify_prefix));
        spanString.setSpan(span, 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span = new ForegroundColorSpan(getResources().getColor(R.color.roomnotify_suffix));
        spanString.setSpan(span, text.length() - prize.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        notifyTip.setText(spanString);

        notifyTip.show();
    }

    /**
     * One comment row: the sender's nickname and the message text.
     */
    class CommentItem implements Serializable {
        public String nickname;
        public String content;

        public CommentItem(String nickname, String content) {
            this.nickname = nickname;
            this.content = content;
        }
    }

    /**
     * Renders each comment into item_commentinfo as "nickname:content" in a single text view.
     */
    private class CommentAdapter extends CommonListAdapter<CommentItem> {

        public CommentAdapter(Context context, List<CommentItem> list) {
            super(context, R.layout.item_commentinfo, list);
        }

        @Override
        protected void bindItem(ListViewHolder holder, CommentItem item, int position) {
            TextView textView = (TextView) holder.getView(R.id.tv_title);

            // Null parts become empty strings, and the span covers the nickname plus its colon;
            // for "Ann:hi" that is characters 0 to 4.
            String nickname = item.nickname == null ? "" : item.nickname;
            String content = item.content == null ? "" : item.content;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(nickname);
            builder.append(":");
            builder.append(content);
            ForegroundColorSpan span = new ForegroundColorSpan(LiveRoomActivity.this.getResources().getColor(R.color.comment_info));
            builder.setSpan(span, 0, nickname.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
        }
    }
}
