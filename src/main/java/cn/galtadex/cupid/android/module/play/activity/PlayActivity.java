/*
 * Drives one round of a remotely played claw game over a live video background. It joins the game
 * server through the shared event bus, asks to join the room, and then turns on-screen direction
 * presses and the drop button into operation requests. Control runs from onCreate to
 * startGameConnection, and from there either straight to startGame or, when not yet connected, to
 * the login-success event; the join reply then fills gameId and recordId. Server state messages
 * with the same gameId start the round countdown and end the round, which leads to a win dialog or
 * a loss tip with an 8-second return timer. resetGame clears the round state and unregisters from
 * the bus, so each replay must register again through startGameConnection.
 */
package cn.galtadex.cupid.android.module.play.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.common.LiveMusicManager;
import cn.galtadex.cupid.android.common.base.BaseActivity2;
import cn.galtadex.cupid.android.common.control.PlayerView;
import cn.galtadex.cupid.android.common.dialog.DialogListener;
import cn.galtadex.cupid.android.common.dialog.SelectDialog;
import cn.galtadex.cupid.android.common.im.EventBusManager;
import cn.galtadex.cupid.android.common.event.GameEvent;
import cn.galtadex.cupid.android.common.im.MessageHandler;
import cn.galtadex.cupid.android.common.inject.BindClick;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.data.RoomData;
import cn.galtadex.cupid.android.module.live.view.TipView;
import cn.galtadex.cupid.android.module.play.PlayApi;
import cn.galtadex.cupid.android.module.play.PlayHelper;
import cn.galtadex.cupid.android.module.play.dialog.GameOverDialog;
import cn.galtadex.cupid.android.module.play.model.GameCallbackMsg;
import cn.galtadex.cupid.android.module.play.model.PlayProtocol;
import cn.galtadex.cupid.android.module.play.model.ShareInfo;
import cn.galtadex.cupid.android.module.play.view.CountdownView;
import cn.galtadex.cupid.android.utils.DelayHandler;
import cn.galtadex.cupid.android.utils.DialogUtils;
import cn.galtadex.cupid.android.utils.FileUtils;
import cn.galtadex.cupid.android.utils.LoadingController;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.NetworkUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;
import cn.galtadex.cupid.android.utils.callback.BiCallback;
import cn.galtadex.cupid.android.utils.callback.ResultCallback;
import cn.galtadex.cupid.android.utils.callback.TriCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏界面
 */
@ViewInject(R.layout.activity_play)
public class PlayActivity extends BaseActivity2 {
    @ViewInject(R.id.tv_again_time)
    TextView againTimeView;
    @ViewInject(R.id.tv_gamefailed)
    TipView failTipView;
    @ViewInject(R.id.btn_down)
    ImageButton downButton;

    @ViewInject(R.id.vg_container_loading)
    private ViewGroup loadingContainer;
    @ViewInject(R.id.video_view_container)
    private FrameLayout videoContainer;

    @ViewInject(R.id.view_waiting)
    private View waitingView;
    @ViewInject(R.id.view_countdown)
    private CountdownView countdownView;

    @ViewInject(R.id.vg_loading)
    private ViewGroup loadingView;


    private Handler handler = new Handler();

    /**
     * Shows or hides the outer container and the inner loading bar together, so both follow each
     * show() and hide() call on this controller.
     */
    private LoadingController loadingHelper = new LoadingController(new ResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean result) {
            if (result) {
                loadingContainer.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingContainer.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
        }
    });

    /**
     * Read once from the "roomData" intent extra in onCreate and then used without a null check,
     * so the starting intent must carry it.
     */
    private RoomData roomData;

    /**
     * Set only by onStartSuccess and cleared by resetGame. An empty value means no round is
     * running, which blocks moves and the drop and drops late server messages.
     */
    private String gameId;
    /**
     * Holds the same value as gameId, but resetGame leaves it set, so appeals and endGame calls
     * still reach a finished round after a loss.
     */
    private String recordId;

    /**
     * gameStarted and gameOver let the begin and end handling in onGetGameCallbackMsg run at most
     * once per round, even when the server repeats its state.
     */
    private boolean gameStarted;
    private boolean gameOver;

    // 是否通关了
    private boolean won;

    // 已有视频时使用加载对话框，否则使用底部加载条
    private boolean useLoadingDialog;

    // 申诉提交对话框
    private SelectDialog reportDialog;

    /**
     * Direction state for each button, keyed by view id: 1 while pressed, 0 after release or
     * before any touch, and -1 for every other button once any button has been touched.
     */
    private SparseArray<Byte> touchStates = new SparseArray<>(4);
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The final return of true consumes every event, which keeps the later UP or CANCEL
            // coming to this view. MOVE events are skipped, so a held finger sends one request,
            // not a stream.
            if (TextUtils.isEmpty(gameId)) {
                ToastUtils.show("游戏还未启动");
            } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setTouchState(v.getId(), true);
                        updateButtonImage(v, true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setTouchState(v.getId(), false);
                        updateButtonImage(v, false);
                        break;
                }

                // Each press and each release sends one request carrying all four states. A
                // non-move action that the switch does not match sends the states unchanged.
                PlayHelper.sendOperation(createOperationRequest(), new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean success) {
                        LogUtils.log("GAME-operation success:" + success);
                    }
                });
            }
            return true;
        }
    };

    // 延时执行任务
    private DelayHandler delayedTaskRunner = new DelayHandler();

    // 定时执行任务
    private DelayHandler tickRunner = new DelayHandler();

    /**
     * Uptime in milliseconds when the return timer began. uptimeMillis is monotonic, so a change
     * to the wall clock does not skew the count.
     */
    private long startTime;

    /**
     * True while the loss return timer runs; down() reads it to choose between replay and drop.
     */
    private boolean countingDown;

    private GameOverDialog gameOverDialog;

    /**
     * Maps the tag strings "0" to "3" to the left, right, up and down images. Each button must
     * carry a tag, and a tag outside that set leaves the image as it is.
     */
    private void updateButtonImage(View v, boolean pressed) {
        ImageView imageView = (ImageView) v;
        if (v.getTag().equals("0")) {
            imageView.setImageResource(pressed ? R.drawable.btn_left_press : R.drawable.btn_left_normal);
        } else if (v.getTag().equals("1")) {
            imageView.setImageResource(pressed ? R.drawable.btn_right_press : R.drawable.btn_right_normal);
        } else if (v.getTag().equals("2")) {
            imageView.setImageResource(pressed ? R.drawable.btn_up_press : R.drawable.btn_up_normal);
        } else if (v.getTag().equals("3")) {
            imageView.setImageResource(pressed ? R.drawable.btn_down_press : R.drawable.btn_down_normal);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inject(this));
        // Clearing CENTER_IN_PARENT and placing the title between the two page buttons keeps a
        // long product name from running under them.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_page_left_btn);
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_page_right_btn);

        roomData = (RoomData) getIntent().getSerializableExtra("roomData");

        setTitle(roomData.productName);

        initTouchStates();

        findViewById(R.id.left_s).setOnTouchListener(touchListener);
        findViewById(R.id.right_s).setOnTouchListener(touchListener);
        findViewById(R.id.top_s).setOnTouchListener(touchListener);
        findViewById(R.id.bottom_s).setOnTouchListener(touchListener);

        // 倒计时结束自动放爪
        countdownView.setSeconds(roomData.getCountdown());
        // When the round timer runs out, the claw is dropped exactly as if the drop button were
        // pressed.
        countdownView.setListener(new CountdownView.CountdownListener() {
            @Override
            public void onFinished() {
                down();
            }
        });

        prepareGameView(true);

        LiveMusicManager.getInstance().setMuted(true);

        // 要判断是否需要展示加载框
        useLoadingDialog = LiveMusicManager.getInstance().hasVideoView();

        // 只有在没有视频的时候有效
        if (!useLoadingDialog) {
            loadingHelper.setType(2);

            // With no video yet, onReady hides the loading bar and adds the video view at once,
            // while onStopped only hides the bar.
            LiveMusicManager.getInstance().setListener(new LiveMusicManager.LiveVideoListener() {
                @Override
                public void onReady() {
                    loadingHelper.hide();

                    // 等待加载视频完成后立即显示背景
                    prepareGameView(false);
                }

                @Override
                public void onStopped() {
                    loadingHelper.hide();
                }

                @Override
                public void onVideoSizeChanged(int width, int height, int degrees) {
                }
            });
        }

        // 连接游戏服务器
        startGameConnection();
    }

    /**
     * With delay true, the loading cover appears and is hidden 200 ms later as the video view is
     * added; with false, the view is added straight away.
     */
    private void prepareGameView(boolean delay) {
        if (delay) {
            // 在没有背景视频之前让背景至少覆盖在上面
            loadingHelper.show();

            delayedTaskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingHelper.hide();
                    addGameView();
                }
            }, 200);

        } else {
            addGameView();
        }
    }

    /**
     * Nothing is added when the manager returns no video view, leaving the container empty.
     */
    private void addGameView() {
        // 添加直播流
        PlayerView videoView = LiveMusicManager.getInstance().showBackgroundVideoView();
        if (videoView != null) {
            videoContainer.addView(videoView);
        }
    }

    private void initTouchStates() {
        touchStates.put(R.id.left_s, (byte) 0);
        touchStates.put(R.id.top_s, (byte) 0);
        touchStates.put(R.id.right_s, (byte) 0);
        touchStates.put(R.id.bottom_s, (byte) 0);
    }

    /**
     * Every entry is rewritten: the given id gets 1 or 0 and all others get -1. Example: pressing
     * top gives left -1, top 1, right -1, bottom -1; releasing it gives top 0 with the rest still
     * -1.
     */
    private void setTouchState(int id, boolean touched) {
        for (int i = 0; i < touchStates.size(); i++) {
            int currId = touchStates.keyAt(i);
            byte state = currId == id ? (touched ? (byte) 1 : 0) : -1;
            touchStates.put(currId, state);
        }
    }

    /**
     * A fresh request is built from the room and the current gameId on each call, so it carries
     * the states just written by setTouchState.
     */
    private PlayProtocol.OperationRequest createOperationRequest() {
        PlayProtocol.OperationRequest request = new PlayProtocol.OperationRequest(roomData.roomId, gameId);

        // 方向顺序随所示摄像头而不同
        if (LiveMusicManager.getInstance().isMainCameraShown()) {
            request.setDirections(touchStates.get(R.id.left_s), touchStates.get(R.id.top_s),
                    touchStates.get(R.id.right_s), touchStates.get(R.id.bottom_s));
        } else {
            // With the second camera, the order is rotated one step from the main camera's (top,
            // right, bottom, left instead of left, top, right, bottom). Holding left therefore sends
            // (-1, -1, -1, 1) here and (1, -1, -1, -1) with the main camera.
            request.setDirections(touchStates.get(R.id.top_s), touchStates.get(R.id.right_s),
                    touchStates.get(R.id.bottom_s), touchStates.get(R.id.left_s));
        }

        return request;
    }

    /**
     * Registering first lets the login and disconnect events reach this activity. A replay relies
     * on this too, since resetGame unregisters.
     */
    private void startGameConnection() {
        EventBusManager.getInstance().register(this);

        // 先判断连接状态
        if (!EventBusManager.getInstance().isConnected()) {
            showLoading();
            // A connection under way logs in by itself once open; none under way is started.
            if (!EventBusManager.getInstance().isConnecting()) {
                if (EventBusManager.getInstance().isLoggedIn()) {
                    EventBusManager.getInstance().login();
                } else {
                    // 连接游戏服务器
                    EventBusManager.getInstance().connect();
                }
            }

        } else {
            // 已经连接则直接开始游戏
            showLoading();
            // When already connected no login event will follow, so the join request is sent at
            // once.
            startGame();
        }
    }

    /**
     * Type 1 is used after a loss and keeps the appeal button; any other value hides it. recordId
     * is left untouched.
     */
    private void resetGame(int type) {
        gameId = null;
        gameStarted = false;
        gameOver = false;
        won = false;

        waitingView.setVisibility(View.GONE);

        countdownView.reset();

        // Drops the pending 15-second start timeout, if any.
        handler.removeCallbacksAndMessages(null);

        // The bus connection is kept open when the live room is the previous screen, so going back
        // to it keeps the shared connection.
        if (!ActivityStack.isPreviousActivity(LiveRoomActivity.class)) {
            EventBusManager.getInstance().disconnect();
        }

        EventBusManager.getInstance().unregister(this);

        if (type != 1) {
            hideRightButton();
        }
    }

    @Override
    protected void showReportDialog() {
        // Does nothing before a join has succeeded, because the appeal is filed against recordId.
        if (!TextUtils.isEmpty(recordId)) {
            List<String> list = new ArrayList<>(3);
            list.add("机器未启动");
            list.add("娃娃出货未识别");
            list.add("机器故障");
            reportDialog = SelectDialog.show("申诉原因", list, new TriCallback<SelectDialog, Integer, String>() {
                @Override
                public void onResult(SelectDialog dlg, Integer which, String selected) {
                    // A negative index sends nothing. Otherwise the chosen reason text is sent
                    // with recordId, and the outcome is shown as a toast.
                    if (which >= 0) {
                        PlayApi.report(recordId, selected, new ResponseCallback<Void>() {
                            @Override
                            public void onFailure(ApiRequest api, ResponseError error) {
                                ToastUtils.show(error.toString());
                            }

                            @Override
                            public void onSuccess(ApiRequest api, Void result) {
                                ToastUtils.show("申诉成功");
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ringer monitor runs only while the screen is in the foreground: it starts here and
        // stops in onPause.
        LiveMusicManager.getInstance().startRingerMonitor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LiveMusicManager.getInstance().stopRingerMonitor();
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the window goes away. resetGame then unregisters from
        // the bus, so no later event reaches this screen.
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
            reportDialog = null;
        }
        if (gameOverDialog != null && gameOverDialog.isShowing()) {
            gameOverDialog.dismiss();
            gameOverDialog = null;
        }
        resetGame(0);
        delayedTaskRunner.removeCallbacks(null);
        tickRunner.removeCallbacks(null);
        super.onDestroy();
    }

    /**
     * After resetGame, gameId is empty, so a connection drop after the round has ended is ignored;
     * during a round it closes the screen.
     */
    @GameEvent(4)
    private void onDisConnected(int type) {
        LogUtils.log("GAME-onDisConnected");

        // 游戏已经结束就不提示
        if (!TextUtils.isEmpty(gameId)) {
            resetGame(0);
            ToastUtils.show("网络连接失败");
            finish();
        }
    }

    @GameEvent(0)
    private void onConnecting(int type) {
        LogUtils.log("GAME-onConnecting");

    }

    @GameEvent(1)
    private void onConnected(int type) {
        LogUtils.log("GAME-onConnected");
    }

    /**
     * Login success is the route to startGame when the connection was not ready in
     * startGameConnection.
     */
    @GameEvent(2)
    private void onLoginSuccess(int type) {
        LogUtils.log("GAME-onLoginSuccess");
        startGame();
    }

    @GameEvent(3)
    private void onLoginFailed(int type) {
        // A login failure is reported as start failure code 1.
        LogUtils.log("GAME-onLoginFailed");
        onStartFailed(1);
    }

    @MessageHandler(GameCallbackMsg.class)
    // 处理服务器的状态返回，包括开始，结束，输赢
    private void onGetGameCallbackMsg(GameCallbackMsg msg) {
        // Messages for another game id, or messages arriving after a reset, are ignored.
        if (!TextUtils.isEmpty(gameId) && gameId.equals(msg.getState().gameId)) {
            LogUtils.log("GAME-onGetGameCallbackMsg started:" + (int) msg.getState().started + " over:" + (int) msg.getState().over + " win:" + (int) msg.getState().win);
            // 游戏是否已经开始
            if (!gameStarted && msg.getState().started == 1) {
                gameStarted = true;
                onGameBegin();
            }

            // 游戏是否已经赢了
            if (msg.getState().win == 1) {
                // The win flag is checked before the over flag, so onGameOver reads won as set by
                // this message or earlier ones of the same game.
                markWon();
            }

            // 游戏是否已经结束
            if (!gameOver && msg.getState().over == 1) {
                gameOver = true;
                onGameOver(msg.result.message);
            }
        }
    }

    private void startGame() {
        // The returned flag says whether the join request went out; false is reported as code 3.
        boolean sent = PlayHelper.joinGame(roomData.roomId, new BiCallback<Integer, String>() {
            @Override
            public void onResult(Integer errorCode, String gameId) {
                // The reply is handled only while isAvailable() is true. A non-empty game id wins
                // over any error code; code 1013 goes to recharge, 1011 and 1012 count as busy,
                // and any other code ends as start failure 2.
                if (isAvailable()) {
                    // 是否已经成功获得gameId
                    if (!TextUtils.isEmpty(gameId)) {
                        onStartSuccess(gameId);
                    } else if (errorCode == 1013) {
                        goToRecharge();
                    } else if (errorCode == 1011 || errorCode == 1012) {
                        // 错误码1011和1012都表示游戏或机器正在被其它人游戏中
                        onStartFailedBusy();
                    } else {
                        onStartFailed(2);
                    }
                }
            }
        });

        if (!sent) {
            onStartFailed(3);
        }
    }

    private void onStartSuccess(String gameId) {
        LogUtils.log("GAME-onStarted-" + gameId);

        // Both ids are set here and nowhere else in this class.
        this.gameId = gameId;
        this.recordId = gameId;

        // 客户端可以通过该按钮向后台申诉
        showRightButton("申诉");

        // 如果15秒之内游戏没有开始，则按启动失败处理
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onStartFailed(4);
            }
        }, 15 * 1000);
    }

    /**
     * Picks the same indicator as hideLoading, so a show and a later hide act on the same widget:
     * the dialog when a video view already existed, and the loading bar otherwise.
     */
    private void showLoading() {
        if (!useLoadingDialog) {
            loadingHelper.show();
        } else {
            showLoadingDialog("");
        }
    }

    private void hideLoading() {
        if (!useLoadingDialog) {
            loadingHelper.hide();
        } else {
            dismissLoadingDialog();
        }
    }

    // 机器正在被其它人游戏中
    private void onStartFailedBusy() {
        hideLoading();
        resetGame(0);

        ToastUtils.show("正在游戏中，请稍后重试");
        finish();
    }

    private void goToRecharge() {
        LogUtils.log("GAME-onStartFailedCoinNotEnough");
        hideLoading();
        resetGame(0);

        ToastUtils.show("余币不足，请充值");

        // 跳转到直播间去充值
        Intent intent = new Intent(this, LiveRoomActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing live room instance forward, closing the
        // screens above it, and hands it the "recharge" extra instead of starting a new one.
        intent.putExtra("recharge", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish();
    }


    // 启动失败
    private void onStartFailed(int code) {
        // The code is only logged: 1 means login failed, 2 join refused, 3 request not sent, and 4
        // no start within 15 seconds.
        LogUtils.log("GAME-onStartFailed-" + code);
        hideLoading();
        resetGame(0);

        DialogUtils.showDialog("提示", "启动失败，请稍候重试", new DialogListener.ClickListener() {
            @Override
            public boolean onClick(int which) {
                finish();

                return true;
            }
        });
    }

    /**
     * Cancels the start timeout first, because the round has begun. The round countdown then runs
     * until down() pauses it, or until it finishes and drops the claw.
     */
    private void onGameBegin() {
        handler.removeCallbacksAndMessages(null);
        LogUtils.log("GAME-onGameStated");

        hideLoading();

        countdownView.start();
    }

    /**
     * A win shows the dialog and hides the appeal button. A loss shows the tip and the 8-second
     * return timer, and resetGame(1) keeps the appeal button.
     */
    private void onGameOver(String msg) {
        LogUtils.log("GAME-onGameOver");

        if (won) {
            showGameOverDialog();
            resetGame(0);
        } else {
            showResult(msg);
            resetGame(1);
        }
    }

    // 标记本局获胜
    private void markWon() {
        won = true;
    }

    private void showGameOverDialog() {
        gameOverDialog = new GameOverDialog(this, roomData);
        // Closing ends the round and leaves. Sharing first sends the stored share image and then
        // leaves. Quitting starts the settle flow.
        gameOverDialog.setListener(new GameOverDialog.Listener() {
            @Override
            public void onClose() {
                exitGame();
            }

            @Override
            public void onShare() {
                handleAction(1);
                exitGame();
            }

            @Override
            public void onQuit() {
                // The settle flow closes the screen when it is done; the round is ended now.
                handleAction(2);
                PlayApi.endGame(roomData.roomId, recordId, null);
            }
        });
        gameOverDialog.show();
    }

    /**
     * Length of the loss return timer, in seconds.
     */
    private static final long GO_BACK_TIME = 8;

    // 开始倒数计时
    private void startCountdown() {
        // 设置开始时间
        startTime = SystemClock.uptimeMillis();

        updateCountdown();
    }

    // 刷新倒数计时
    private void updateCountdown() {
        // Example: 3.4 s after the start, passed is 3 and the label reads "(5s)", with the next
        // tick posted 1 s later. Once passed reaches 8, or is clamped to 8 because a tick came
        // late, the label reads "(0s)" and exitGame leaves the screen. Clearing countingDown ends
        // the chain at its next tick.
        if (countingDown) {
            long passed = (SystemClock.uptimeMillis() - startTime) / 1000;
            if (passed > GO_BACK_TIME) {
                passed = GO_BACK_TIME;
            }

            againTimeView.setText(String.format("(%ds)", GO_BACK_TIME - passed));

            if (passed == GO_BACK_TIME) {
                exitGame();

            } else {
                tickRunner.removeCallbacks(null);
                tickRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateCountdown();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Stops the tick chain, hides the label and restores the drop image, undoing what showResult
     * set up.
     */
    private void resetCountdown() {
        tickRunner.removeCallbacks(null);
        countingDown = false;
        againTimeView.setText("");
        againTimeView.setVisibility(View.GONE);

        downButton.setImageResource(R.drawable.btn_go_new);
    }

    // 显示操作结果
    private void showResult(String text) {
        // An empty server message falls back to the default loss text.
        if (!TextUtils.isEmpty(text)) {
            failTipView.setText(text);
        } else {
            failTipView.setText("没抓到，哼！");
        }
        failTipView.show();

        // countingDown must be true before startCountdown, or updateCountdown does nothing. It
        // also turns the drop button into a replay button.
        countingDown = true;
        againTimeView.setText("");
        againTimeView.setVisibility(View.VISIBLE);

        downButton.setImageResource(R.drawable.btn_again_play_new);

        startCountdown();
    }

    /**
     * Action 1 shares the saved image when the file exists. Action 2 settles the round and closes
     * the screen on every branch: at once with no network, after an error, or when
     * downloadAndShare calls back.
     */
    private void handleAction(int action) {
        if (action == 1) {
            if (FileUtils.exists(AccountManager.getShareImagePath())) {
                Bitmap bitmap = BitmapFactory.decodeFile(AccountManager.getShareImagePath());
                CommonHelper.sendToWeChat(false, bitmap, null);
            } else {
                ToastUtils.show("分享错误");
            }
        } else if (action == 2) {

            if (!NetworkUtils.isConnected(this)) {
                ToastUtils.show(getString(R.string.error_unnet));
                finish();
            } else {
                showLoadingDialog("");
                PlayApi.settle("1", recordId, new ResponseCallback<ShareInfo>() {
                    @Override
                    public void onFailure(ApiRequest api, ResponseError error) {
                        dismissLoadingDialog();
                        if (error != null) {
                            ToastUtils.show(error.message);
                        }
                        finish();
                    }

                    @Override
                    public void onSuccess(ApiRequest api, ShareInfo share) {

                        if (share != null) {
                            CommonHelper.downloadAndShare(PlayActivity.this, share, false, new ResultCallback<Void>() {
                                @Override
                                public void onResult(Void result) {
                                    finish();
                                }
                            });
                        } else {
                            dismissLoadingDialog();
                            finish();
                        }
                    }
                });
            }

        }
    }

    // 操作或重玩
    @BindClick(R.id.btn_down)
    private void down() {
        // 如果已经确定战败，则取消倒数计时，重新玩
        if (countingDown) {
            // In replay mode, the timer stops and the button image is reset before reconnecting.
            // startGameConnection registers again on the bus that resetGame left.
            resetCountdown();
            startGameConnection();
        } else {
            if (TextUtils.isEmpty(gameId)) {
                ToastUtils.show("游戏还未启动");
            } else {
                // 告诉服务器放爪子
                PlayProtocol.OperationRequest request = new PlayProtocol.OperationRequest(roomData.roomId, gameId);
                // Type is set to 1 for the drop, while the direction requests from
                // createOperationRequest leave it at its default.
                request.type = 1;
                // sendOperation reports whether the request was sent, and the waiting view appears
                // only in that case. The round countdown is paused either way.
                if (!PlayHelper.sendOperation(request, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        LogUtils.log("GAME-down success:" + result);
                    }
                })) {
                    ToastUtils.show("操作失败");
                } else {
                    waitingView.setVisibility(View.VISIBLE);
                }

                // 停止倒数计时
                countdownView.pause();

            }
        }
    }

    // 切换摄像头
    @BindClick(R.id.btn_switch_camera)
    private void switchCamera() {
        LiveMusicManager.getInstance().switchCamera();
    }


    /**
     * endGame is sent only after a join has succeeded. recordId stays set after a reset, so this
     * also covers a round that has already ended.
     */
    private void exitGame() {
        if (!TextUtils.isEmpty(recordId)) {
            PlayApi.endGame(roomData.roomId, recordId, null);
        }
        finish();
    }

    @Override
    protected void onBack() {
        // Only button 1 leaves the screen. endGame uses gameId here, which resetGame clears, so
        // backing out after a finished round sends no end request.
        DialogUtils.showConfirmDialog("提示", "确认离开", new DialogListener.ClickListener() {
            @Override
            public boolean onClick(int which) {
                if (which == 1) {
                    if (!TextUtils.isEmpty(gameId)) {
                        PlayApi.endGame(roomData.roomId, gameId, null);
                    }
                    finish();
                }
                return true;
            }
        });
    }
}
