/*
 * Runs a camera assistant screen: it takes a photo from an OpenCV camera view or an attached USB
 * camera, sends the photo with a text prompt through NewWebSocketRequest, speaks the answers with
 * TextToSpeech and shows them in a chat list. currMode holds one of four modes (-1 for free
 * questions, MODE_NAVIGATION, MODE_FIND, MODE_READ), and the mode decides which prompt and model
 * go with each photo and what follows an answer. Socket answers and local messages both pass
 * through mQueue, and only one item is spoken at a time: queuePoll takes one item, and the
 * utterance listener's onDone calls it again, so speech chains until an end-marker item is
 * reached. uiHandler runs the delayed follow-ups, and most user actions first call stopSpeaking,
 * clear pending handler messages and stop recognition. Most services start in applyForPermission,
 * after the permission check requested in onCreate.
 */
package com.allevio.mousi.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.allevio.mousi.R;
import com.allevio.mousi.databinding.ActivityMainBinding;
import com.allevio.mousi.model.Answer;
import com.allevio.mousi.model.ChatItem;
import com.allevio.mousi.network.NetworkRequest;
import com.allevio.mousi.network.NewWebSocketRequest;
import com.allevio.mousi.ui.adapter.ChatAdapter;
import com.allevio.mousi.ui.listener.INetworkCallback;
import com.allevio.mousi.ui.listener.IWebSocketCallback;
import com.allevio.mousi.ui.widget.ActionSheetDialog;
import com.allevio.mousi.utils.Auth;
import com.allevio.mousi.utils.FileUtil;
import com.allevio.mousi.utils.baidu.AuthUtil;
import com.allevio.mousi.utils.baidu.InFileStream;
import com.google.gson.Gson;
import com.lgh.uvccamera.UVCCameraProxy;
import com.lgh.uvccamera.bean.PicturePath;
import com.lgh.uvccamera.callback.ConnectCallback;
import com.lgh.uvccamera.callback.PhotographCallback;
import com.lgh.uvccamera.callback.PictureCallback;
import com.lgh.uvccamera.callback.PreviewCallback;
import com.serenegiant.usb.Size;
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Gets preview frames through CvCameraViewListener2 and events from the speech SDK managers
 * through EventListener.
 */
public class MainActivity extends AppCompatActivity implements CameraBridgeViewBase.CvCameraViewListener2, EventListener {

    private String TAG = "-----------------Main";

    private String filePath;
    private ActivityMainBinding binding;
    private Gson gson = new Gson();
    /**
     * Set by takePicture and cleared by the next onCameraFrame, so each request saves exactly one
     * frame.
     */
    private boolean picker = false;
    /**
     * Chat history handed to the adapter; addChatList keeps at most the newest 20 items.
     */
    private List<ChatItem> list = new ArrayList<>();
    /**
     * Path of the latest photo, written by onCameraFrame or by the USB picture callback;
     * sendQuestion attaches it to the request and to the chat item.
     */
    private String imagePath;
    /**
     * Prompt for the next sendQuestion; stopSpeaking empties it.
     */
    public String question = "";
    private ChatAdapter adapter = new ChatAdapter();
    protected String appId;
    protected String appKey;
    protected String secretKey;
    protected String sn;
    private SharedPreferences sharedPreferences;

    /**
     * Random long in base 36 with its first two characters dropped, made once per activity and
     * reused for every socket request. For example, the value 46656 is "1000" in base 36 and
     * becomes "00".
     */
    private String session_hash = Long.toString((long) (Math.random() * Long.MAX_VALUE), 36).substring(2);
    private NewWebSocketRequest webSocketRequest = new NewWebSocketRequest();

    /**
     * Holds Answer items waiting to be spoken; both the socket callback and breakChat add to it,
     * and only queuePoll removes items.
     */
    private final Queue<Answer> mQueue = new ConcurrentLinkedQueue<>();

    /**
     * Values for currMode; -1, the starting value, is the free question mode.
     */
    private int MODE_FIND = 1;
    private int MODE_NAVIGATION = 2;
    private int MODE_READ = 3;
    /**
     * Handler message codes only have to be distinct among themselves. Sharing the value 3 with
     * MODE_READ is harmless because currMode and msg.what are never compared.
     */
    private int GOON_FIND = 3;
    private int GOON_NAVIGATION = 4;
    private int GOON_READ = 20;
    /**
     * Sent by the TTS init listener to start the greeting on the handler.
     */
    private int TTS_INIT_SUCCESS = 5;
    private int TTS_INIT_FAIL = 6;
    /**
     * Sent 2 s after USB camera setup so the proxy checks for a device.
     */
    private int CHECK_USB = 8;

    /**
     * %s is filled with goods by String.format, so the item "钥匙" gives "请问在当前场景中有钥匙吗?".
     * applyForPermission and the settings result both reload it from preferences.
     */
    private String findPrompt = "请问在当前场景中有%s吗?";
    private String navigationPrompt = "用20字中文描述一下当前场景，如果正前方有路口或障碍物请重点说明。";


    /**
     * Starts in free question mode until switchMode picks another.
     */
    private int currMode = -1;
    /**
     * Item to look for in find mode; null or empty means none is chosen yet, and then the picker
     * button opens the input field instead of taking a photo.
     */
    private String goods = null;
    public ActivityResultLauncher<Intent> intentActivityResultLauncher;
    /**
     * True from an utterance's onStart until its onDone or stopSpeaking; while true, incoming
     * answers wait in mQueue for onDone.
     */
    private boolean isSpeaking = false;
    private UVCCameraProxy mUVCCamera;
    private Mat mRgba, mRgbaF, mRgbaT;
    /**
     * Set true only once the USB camera has opened; after that, takePicture uses the USB camera
     * instead of the OpenCV frame flag.
     */
    private boolean isUVCCamera = false;
    /**
     * True only on the first run with saved settings; applyForPermission stores false at once, but
     * this field keeps true for the rest of the process.
     */
    private boolean firstAuthor = false;
    private String deviceId;
    /**
     * Model name given to the socket before each non-read request; read mode swaps in "OCRapi"
     * instead.
     */
    private String model;

    /**
     * Gives the top bar and the status bar a white background with dark icons; the navigation bar
     * is drawn without fitting the window.
     */
    private void setPageBar() {
        binding.barTop.setBackgroundColor(Color.WHITE);
        UltimateBarX.statusBar(this)
                .color(Color.WHITE)
                .light(true)
                .fitWindow(true)
                .apply();

        UltimateBarX.navigationBar(this)
                .fitWindow(false)
                .light(false)
                .apply();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is visible, so the device does not sleep between
        // spoken answers.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        binding.setLifecycleOwner(this);
        setPageBar();
        // App-specific external directory where OpenCV photos are saved; onDestroy deletes this
        // folder.
        filePath = getExternalFilesDir("").getAbsolutePath();
        binding.cameraView.setVisibility(View.VISIBLE);
        binding.cameraView.setCvCameraViewListener(this);
        binding.recyclerview.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerview.setAdapter(adapter);
        appId = Auth.getInstance(this).getAppId();
        appKey = Auth.getInstance(this).getAppKey();
        secretKey = Auth.getInstance(this).getSecretKey();
        // Requests the needed permissions; on success the dispatcher calls applyForPermission,
        // which starts the camera, socket, TTS and recognition.
        MainActivityPermissionsDispatcher.applyForPermissionWithCheck(this);
        // Stop button: drops the socket, the queue and the current speech, removes pending
        // follow-ups such as the next navigation photo, and stops recognition.
        binding.btStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSpeaking();
                uiHandler.removeCallbacksAndMessages(null);
                stopVoice();
            }
        });


        // What a tap on the picker button does depends on the mode. Find mode with goods "钥匙"
        // takes a photo; find mode with goods empty shows the text input instead.
        binding.flPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation photos come from the GOON_NAVIGATION loop, so taps are ignored in
                // that mode.
                if (currMode == MODE_NAVIGATION) {
                    return;
                }
                if (currMode == MODE_FIND && goods != null && !goods.equals("")) {
                    stopSpeaking();
                    breakChat("拍照成功。");
                    takePicture();
                } else if (currMode == MODE_READ) {
                    stopSpeaking();
                    breakChat("拍照成功。");
                    takePicture();
                } else if (currMode == MODE_FIND) {
                    binding.flPicker.setVisibility(View.GONE);
                    binding.flInput.setVisibility(View.VISIBLE);
                } else {
                    stopSpeaking();
                    breakChat("拍照成功。");
                    takePicture();
                    binding.flPicker.setVisibility(View.GONE);
                    binding.flInput.setVisibility(View.VISIBLE);
                }

            }
        });


        binding.switchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initActionSheetDialog();
            }
        });

        binding.switchMode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(MainActivity.this,SettingActivity.class);
                intentActivityResultLauncher.launch(intent);
                return true;
            }
        });

        // Send button; an empty field does nothing.
        binding.tvSendQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputQuestion = binding.etQuestion.getText().toString();

                if (!inputQuestion.equals("")) {

                    // In find mode the text is the item to look for, not a question, so only goods
                    // is stored and the picker comes back.
                    if (currMode == MODE_FIND) {
                        goods = inputQuestion;
                        binding.flPicker.setVisibility(View.VISIBLE);
                        binding.flInput.setVisibility(View.GONE);
                        binding.etQuestion.setText("");
                        breakChat("请对准方向，点击拍照。");
                        return;
                    }
                    // Other modes need a saved photo; only free mode sends from here, because the
                    // other modes send from the capture callbacks.
                    File file = new File(imagePath);
                    if (!file.exists()) {
                        return;
                    } else {
                        binding.flInput.setVisibility(View.GONE);
                        binding.flPicker.setVisibility(View.VISIBLE);
                        if (currMode == -1) {
                            question = inputQuestion;
                            // Sets the model again before sending, because read mode may have left
                            // the socket on "OCRapi".
                            webSocketRequest.setModel(model);
                            sendQuestion();
                        }
                        binding.etQuestion.setText("");
                    }
                }
            }
        });

        // Clears the current search and asks for a new item, returning find mode to its input
        // step.
        binding.tvChangeGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSpeaking();
                uiHandler.removeCallbacksAndMessages(null);
                stopVoice();
                imagePath = "";
                goods = "";
                binding.flPicker.setVisibility(View.GONE);
                binding.flInput.setVisibility(View.VISIBLE);
                breakChat("请输入想要查找的物品。");
            }
        });

        // registerForActivityResult must be called before the activity starts, so this stays in
        // onCreate.
        initActivityResultLauncher();

    }


    /**
     * Shows a cancelable sheet with the four modes; each entry calls switchMode with its code.
     */
    private void initActionSheetDialog() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder();
        actionSheetDialog.setCancelable(true);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem("自由问答", ActionSheetDialog.SheetItemColor.ThemeColor,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        switchMode(-1);
                    }
                });
        actionSheetDialog.addSheetItem("街道行走", ActionSheetDialog.SheetItemColor.Black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        switchMode(MODE_NAVIGATION);
                    }
                });
        actionSheetDialog.addSheetItem("物品查找", ActionSheetDialog.SheetItemColor.Black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        switchMode(MODE_FIND);
                    }
                });
        actionSheetDialog.addSheetItem("拍照朗读", ActionSheetDialog.SheetItemColor.Black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        switchMode(MODE_READ);
                    }
                });
        actionSheetDialog.show();
    }


    /**
     * Stops current speech, follow-ups and recognition and clears the photo and item before
     * changing mode, so an earlier answer cannot start a follow-up in the new mode.
     */
    private void switchMode(int mode) {
        stopSpeaking();
        uiHandler.removeCallbacksAndMessages(null);
        stopVoice();
        imagePath = "";
        currMode = mode;
        goods = "";
        if (currMode == -1) {
            breakChat("模式切换成功，已切换到自由问答模式，请点击拍照。");
            binding.tvMainFeat.setText("点击拍照");
            binding.etQuestion.setHint("此处输入问题");
            binding.tvChangeGoods.setVisibility(View.GONE);
            binding.flPicker.setVisibility(View.VISIBLE);
            binding.flInput.setVisibility(View.GONE);
        } else if (currMode == MODE_NAVIGATION) {
            binding.tvMainFeat.setText("");
            binding.tvChangeGoods.setVisibility(View.GONE);
            breakChat("模式切换成功，已进入街道行走模式。");
            binding.etQuestion.setHint("此处输入问题");
            binding.flPicker.setVisibility(View.VISIBLE);
            binding.flInput.setVisibility(View.GONE);
            // Navigation needs no tap: the first photo is taken 4 s after switching, and each
            // answer's end marker then takes the next.
            uiHandler.sendEmptyMessageDelayed(GOON_NAVIGATION, 4000);
        } else if (currMode == MODE_READ) {
            binding.tvMainFeat.setText("点击拍照");
            binding.tvChangeGoods.setVisibility(View.GONE);
            binding.etQuestion.setHint("此处输入问题");
            binding.flPicker.setVisibility(View.VISIBLE);
            binding.flInput.setVisibility(View.GONE);
            breakChat("模式切换成功，已切换到拍照阅读模式，请相机对向要阅读的内容后点击拍照。");
        } else if (currMode == MODE_FIND) {
            binding.tvChangeGoods.setVisibility(View.VISIBLE);
            binding.tvMainFeat.setText("点击拍照");
            binding.etQuestion.setHint("此处输入物品");
            binding.flPicker.setVisibility(View.GONE);
            binding.flInput.setVisibility(View.VISIBLE);
            breakChat("模式切换成功，请输入想要查找的物品。");
        }
    }


    /**
     * Runs when TTS init sends TTS_INIT_SUCCESS; it reads sharedPreferences, so applyForPermission
     * assigns that field before it calls initTts.
     */
    private void authSuccess() {
        if(!sharedPreferences.getBoolean("agreeAgreement",false)){
            // breakNpcChat adds no end marker; the welcome is spoken when the agreement dialog is
            // dismissed.
            breakNpcChat("本软件信息仅供参考，不保证准确性，用户需结合实际情况自行判断。对信息内容不负责任，同意请点击屏幕确认。");
            showAgreementDialog();
        }else{
            breakChat("欢迎来到听见世界，在这里我们有自由问答、街道行走、物品查找、拍照阅读。只需轻触屏幕左下角，即可无缝切换您想要的模式。");
        }
    }

    /**
     * QUEUE_FLUSH cuts off any utterance still playing. A new id on each call gives every
     * utterance its own onStart and onDone callbacks.
     */
    private void speaking(String text) {
        if (tts == null) {
            return;
        }
        String utteranceId = FileUtil.generateUUId();
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        Log.d("--------------------", "驱动TTS:" + text);
    }

    /**
     * Empties the question, closes the socket and clears mQueue before stopping TTS, so no answer
     * already on its way is spoken after the stop.
     */
    private void stopSpeaking() {
        question = "";
        webSocketRequest.close();
        mQueue.clear();
        if (tts != null) {
            tts.stop();
        }
        // stop() ends playback without onDone, so the flag is cleared here for the next answer
        isSpeaking = false;
    }

    /**
     * Queues the text, then an empty end marker of type 2. The follow-up branches in queuePoll
     * need type 0, so a local message never starts a photo loop.
     */
    private void breakChat(String text) {
        mQueue.add(new Answer(text, text, 2, false));
        mQueue.add(new Answer("", "", 2, true));
        queuePoll();
    }

    private void breakNpcChat(String text) {
        mQueue.add(new Answer(text, text, 2, false));
        queuePoll();
    }

    /**
     * Takes one item and either speaks it or acts on an end marker; onDone calls it again after
     * each utterance. An empty queue does nothing.
     */
    private void queuePoll() {
        Log.d("------------------", "驱动前大小:" + mQueue.size());
        if (mQueue.size() > 0) {
            Answer a = mQueue.poll();
            Log.d("-------------------", "驱动：" + a.isLast + "-----：" + a.section);
            // End marker: follow-ups run only for type 0 markers, not for the type 2 ones that
            // breakChat adds.
            if (a.isLast) {
                // Navigation loop: the next photo is taken at once, which sends the next prompt.
                if (currMode == MODE_NAVIGATION && a.type == 0) {
                    Log.d("------------------", "模式导航");
                    uiHandler.sendEmptyMessage(GOON_NAVIGATION);
                } else if (currMode == MODE_FIND && a.type == 0) {
                    Log.d("------------------", "物品查找");
                    uiHandler.sendEmptyMessageDelayed(GOON_FIND, 1000);
                } else if (currMode == MODE_READ && a.type == 0) {
                    Log.d("------------------", "阅读");
                } else if (currMode == -1 && a.type == 2 && webSocketRequest.getConnect()) {
                    // 自由问答模式下连接正常，无需处理
                } else {
                    Log.d("-------------------", "唤醒了");
                }
            } else {
                Log.d("------------------", "xixi ");
                speaking(a.section);
                if (!a.total.equals("")) {
                    addChatList(new ChatItem(a.type, a.total, imagePath));
                }
            }
        }
    }

    /**
     * Adds an item to the chat, collapsing runs of the same type. If the list ends with a type 0
     * item "A" and a type 0 item "AB" arrives, "A" is replaced; type 1 items, the user's
     * questions, are always appended.
     */
    private void addChatList(ChatItem chatItem) {

        Log.d(TAG, "addChatList type:" + chatItem.type + " text:" + chatItem.context);
        if (list.size() > 0) {
            int type = list.get(list.size() - 1).type;
            if (type == chatItem.type && chatItem.type != 1) {
                list.remove(list.size() - 1);
            }
        }
        list.add(chatItem);
        if (list.size() > 20) {
            // Keeps only the newest 20 items. With 21 items, indices 1 to 20 are kept, copied out of
            // the old list so that it is let go.
            list = new ArrayList<>(list.subList(list.size() - 20, list.size()));
        }
        // The adapter update goes through runOnUiThread because this method is reached from socket
        // and TTS callbacks as well as the UI.
        runOnUiThread(() -> {
            adapter.setList(list);
            binding.recyclerview.smoothScrollToPosition(adapter.getItemCount() - 1);
        });
    }

    /**
     * Used by the right D-pad key: stops output and recognition and empties the chat.
     */
    private void clearChatList() {
        stopSpeaking();
        stopVoice();
        imagePath = "";
        list.clear();
        adapter.setList(list);
    }

    @Override
    public void onCameraViewStopped() {

    }

    /**
     * Runs before the first frame, so the buffers exist by the time onCameraFrame uses them.
     * mRgbaT's shape is replaced when Core.transpose writes into it.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        Log.d(TAG, "onCameraViewStarted:" + width + "-----" + height);
        // 在该方法中进行对象的初始化
        mRgba = new Mat(height, width, CvType.CV_8UC4);
        mRgbaF = new Mat(height, width, CvType.CV_8UC4);
        mRgbaT = new Mat(width, width, CvType.CV_8UC4);
    }

    /**
     * synchronized so that a frame and its one-time save of picker are handled one at a time.
     */
    @Override
    public synchronized Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // Rotates each frame 90° clockwise: transpose, then a flip with a positive code, which
        // flips around the vertical axis. The transposed frame is resized back to the view's own
        // size, so a 480×640 frame becomes 640×480 and is then resized to 480×640 rows by columns,
        // stretching it.
        Core.transpose(inputFrame.rgba(), mRgbaT);
        Imgproc.resize(mRgbaT, mRgbaF, mRgbaF.size(), 0, 0, Imgproc.INTER_NEAREST);
        Core.flip(mRgbaF, mRgba, 270);

        // The save runs once per request, since picker is cleared before the work.
        if (picker) {
            picker = false;
            // imwrite expects BGR order, so channels are swapped before writing.
            Imgproc.cvtColor(mRgba, mRgba, Imgproc.COLOR_RGB2BGR);
            Log.i(TAG, "inputFrame.rgba().empty() mat.height()：" + mRgba.height());
            Log.i(TAG, "inputFrame.rgba().empty() mat.width()：" + mRgba.width());
            // The file name is the millisecond time plus "img.jpg", for example filePath +
            // "/123456789img.jpg".
            imagePath = filePath + "/" + System.currentTimeMillis() + "img.jpg";
            Imgcodecs.imwrite(imagePath, mRgba);

            File file = new File(imagePath);
            // The request is sent only when imwrite has produced the file. Free mode sends nothing
            // here; its question comes from the send button.
            if (file.exists()) {
                if (currMode == MODE_NAVIGATION) {
                    webSocketRequest.setModel(model);
                    question = navigationPrompt;
                    sendQuestion();
                } else if (currMode == MODE_FIND) {
                    webSocketRequest.setModel(model);
                    question = String.format(findPrompt, goods);
                    sendQuestion();
                } else if (currMode == MODE_READ) {
                    // Read mode sends the photo with no question, using the "OCRapi" model.
                    webSocketRequest.setModel("OCRapi");
                    question = "";
                    sendQuestion();
                }
            }
        }
        return mRgba;
    }

    /**
     * Adds the question to the chat, then sends it with the photo on the shared session_hash; the
     * same callback handles every answer.
     */
    private void sendQuestion() {
        Log.e("--------------", "发送问题" + question);
        addChatList(new ChatItem(1, question, imagePath));
        webSocketRequest.createWebSocket(session_hash, 2, imagePath, question, webSocketCallback);
        if (question != null && !question.equals("")) {
            // Only questions longer than 4 characters are sent to checkText, so "你好" (2
            // characters) skips it; textIllegal in networkCallback handles a rejected question.
            if (question.length() > 4) {
                Log.e("--------------", "发送审核");
                NetworkRequest networkRequest = new NetworkRequest(networkCallback);
                networkRequest.checkText(question);
            }
        }
    }

    /**
     * Loads OpenCV before enabling the camera view that uses it, then sets up the USB camera,
     * device id, settings, socket and speech services.
     */
    public void applyForPermission() {
        Log.e("-------------", "相机授权通过");
        if (OpenCVLoader.initDebug()){
            Log.d(TAG, "opencv 加载成功");
        }else {
            Log.d(TAG, "opencv 启动失败");
        }
        binding.cameraView.enableView();
        initUVCCamera();
        // Reuses the id saved in device.txt, or creates one and saves it on first run.
        deviceId = FileUtil.readStringFromSdCard("device.txt");
        if (deviceId != null) {
            Log.e("----------------", "设备号:" + deviceId);
        } else {
            deviceId = FileUtil.generateUUId();
            FileUtil.writeToSdCard("device.txt", deviceId);
            Log.e("---------------", "设备号为空,创建设备号:" + deviceId);
        }

        sharedPreferences = getSharedPreferences("my_setting", MODE_PRIVATE);
        sn = getSharedPreferences("my_sn", MODE_PRIVATE).getString("sn","error");
        // On the first run this reads true and stores false; onCameraOpened then restarts the app
        // once, and later runs read false.
        firstAuthor = sharedPreferences.getBoolean("firstAuthor",true);
        if(firstAuthor){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("firstAuthor",false);
            editor.apply();
        }
        // Defaults match the field initializers, so a missing setting leaves the prompts and model
        // unchanged.
        findPrompt = sharedPreferences.getString("findPrompt","请问在当前场景中有%s吗?");
        navigationPrompt = sharedPreferences.getString("navigationPrompt","用20字中文描述一下当前场景，如果正前方有路口或障碍物请重点说明。");
        model = sharedPreferences.getString("model","llava-v1.5-7b-pretrain_sharegpt4v_vit_shargpt4v_1246k_sft_hear_world_v3_500");
        webSocketRequest.setModel(model);
        // Opens the socket once with type 1 and no photo or question, before any user request.
        webSocketRequest.createWebSocket(session_hash, 1, "", "", webSocketCallback);
        // TTS comes after sharedPreferences is set, because its init message leads to authSuccess,
        // which reads it.
        initTts();
        initIat();
        initIvw();
    }

    public void refuseAppPermission() {
        Toast.makeText(this, "请在手机“设置-应用程序权限管理-选择爱零工”允许启动麦克风或录音", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

    }

    /**
     * With an opened USB camera the photo arrives in onPictureTaken; otherwise the next OpenCV
     * frame is saved.
     */
    private void takePicture() {
        if (isUVCCamera && mUVCCamera != null) {
            mUVCCamera.takePicture();
        } else {
            picker = true;
        }
    }

    private boolean checkUsbCamera() {
        Log.d("----------------", "开始检查是否有usb摄像头");
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDeviceList = usbManager.getDeviceList();
        for (UsbDevice device : usbDeviceList.values()) {
            Log.d("----------------", "VendorId:" + device.getVendorId());
            Log.d("----------------", "VendorId:" + device.getProductId());
            return true;
        }
        return false;
    }

    /**
     * Creates the USB camera proxy with its preview on cameraView2. Its callbacks chain: attach
     * asks permission, a grant connects the device, connection opens the camera, and opening
     * starts the preview.
     */
    private void initUVCCamera() {
        Log.d("----------------", "initUVCCamera");
        mUVCCamera = new UVCCameraProxy(this);
        mUVCCamera.getConfig()
                .isDebug(true)
                .setPicturePath(PicturePath.APPCACHE)
                .setDirName("uvccamera");
        mUVCCamera.setPreviewTexture(binding.cameraView2);
        mUVCCamera.registerReceiver();
        mUVCCamera.setConnectCallback(new ConnectCallback() {
            @Override
            public void onAttached(UsbDevice usbDevice) {
                Log.d("----------------", "onAttached");
                mUVCCamera.requestPermission(usbDevice);
            }

            @Override
            public void onGranted(UsbDevice usbDevice, boolean granted) {
                Log.d("----------------", "onConnected");
                if (granted) {
                    mUVCCamera.connectDevice(usbDevice);
                } else {
                    // With permission denied, the phone camera stays in use.
                    Toast.makeText(MainActivity.this, "使用手机摄像头。", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onConnected(UsbDevice usbDevice) {
                Log.d("----------------", "onConnected");
                mUVCCamera.openCamera();
            }

            @Override
            public void onCameraOpened() {
                // On the first run, a new activity is started in a new task and this process is
                // killed, so the USB camera is only used after the restart.
                if(firstAuthor){
                    Toast.makeText(MainActivity.this, "首次使用外接摄像头重启生效。", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // 设置启动标志
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 启动应用程序
                    startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }else {
                    Log.e("----------------", "onCameraOpened");
                    Toast.makeText(MainActivity.this, "使用外接摄像头成功。", Toast.LENGTH_LONG).show();
                    isUVCCamera = true;
                    List<Size> lists = mUVCCamera.getSupportedPreviewSizes();
                    Log.d("------------------","大小:"+lists.size());
                    for(Size size:lists){
                        Log.d("----------------","size:"+size.width+"---"+size.height);
                    }
                    // Preview starts at 640×480 only if the camera reports at least one preview
                    // size.
                    if(lists.size()>0){
                        mUVCCamera.setPreviewSize(640,480);
                        mUVCCamera.startPreview();
                    }

                }
            }

            // Unplugging the USB camera restarts the app the same way, so the next run starts with
            // isUVCCamera false.
            @Override
            public void onDetached(UsbDevice usbDevice) {
                Log.e("----------------", "onDetached");
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // 设置启动标志
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 启动应用程序
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        mUVCCamera.setPhotographCallback(new PhotographCallback() {
            @Override
            public void onPhotographClick() {
                mUVCCamera.takePicture();
                Log.d("----------------", "onPhotographClick");
            }
        });

        mUVCCamera.setPreviewCallback(new PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] bytes) {

            }
        });
        // Same mode branching as onCameraFrame, using the path the USB camera saved; free mode
        // waits for the send button.
        mUVCCamera.setPictureTakenCallback(new PictureCallback() {
            @Override
            public void onPictureTaken(String path) {
                Log.d("----------------", "拍照会掉了:" + path);
                imagePath = path;
                File file = new File(imagePath);
                if (file.exists()) {
                    if (currMode == MODE_NAVIGATION) {
                        webSocketRequest.setModel(model);
                        question = navigationPrompt;
                        sendQuestion();
                    } else if (currMode == MODE_FIND) {
                        webSocketRequest.setModel(model);
                        question = String.format(findPrompt, goods);
                        sendQuestion();
                    } else if (currMode == MODE_READ) {
                        webSocketRequest.setModel("OCRapi");
                        question = "";
                        sendQuestion();
                    }
                }
            }
        });
        // Runs checkDevice through the handler 2 s after setup.
        uiHandler.sendEmptyMessageDelayed(CHECK_USB,2000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every photo saved in filePath during this run.
        FileUtil.get().deleteFolder(filePath);
        // Releases the follow-ups, the socket and what applyForPermission set up (tts is null when
        // it never ran): speech, recognition, wake-up and the USB receiver.
        uiHandler.removeCallbacksAndMessages(null);
        webSocketRequest.close();
        if (tts != null) {
            tts.shutdown();
            stopVoice();
            asr.unregisterListener(this);
            endIvw();
            wakeup.unregisterListener(this);
            mUVCCamera.unregisterReceiver();
        }
    }

    /**
     * Created while fields are set up on the main thread, so it is bound to the main looper and
     * its messages run there.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // GOON_NAVIGATION takes the next navigation photo; it is sent 4 s after entering the
            // mode and after each type 0 end marker.
            if (msg.what == GOON_NAVIGATION) {
                Log.d("--------------------", "7777777");
                takePicture();
            } else if (msg.what == GOON_FIND) {
                Log.d("--------------------", "888888");
                breakChat("如要继续查找物品，请调整方向后点击拍照。");
            } else if (msg.what == GOON_READ) {
                Log.d("--------------------", "999999");
                breakChat("如要继续拍摄阅读，请相机对向要阅读的内容后点击拍照。");
            } else if (msg.what == TTS_INIT_SUCCESS) {
                // Starts the agreement check or the welcome once TTS is ready.
                authSuccess();
            }else if(msg.what == CHECK_USB){
                if(mUVCCamera != null){
                    mUVCCamera.checkDevice();
                }

            }
        }
    };


    /**
     * Handles D-pad keys on release only. Up and down change the chat background, left captures
     * and starts speech recognition, right clears the chat. Handled keys are consumed; other keys
     * pass to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int code = event.getKeyCode();
            Log.d(TAG, "按键的code：" + code);
            switch (code) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    binding.recyclerview.setBackgroundColor(Color.TRANSPARENT);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    binding.recyclerview.setBackgroundColor(Color.BLACK);
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Stopping speech first drops any current answer before the new capture and
                    // recognition.
                    question = "";
                    stopSpeaking();
                    takePicture();
                    startVoice();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    clearChatList();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }



    /**
     * After the settings screen returns RESULT_OK, reloads the prompts and model with the same
     * defaults as applyForPermission and applies the model to the socket.
     */
    public void initActivityResultLauncher() {
        intentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
            if (result.getResultCode() == RESULT_OK) {
                Log.d("---------------", "接受到页面返回的消息");
                SharedPreferences sharedPreferences = getSharedPreferences("my_setting", MODE_PRIVATE);
                findPrompt = sharedPreferences.getString("findPrompt","请问在当前场景中有%s吗?");
                navigationPrompt = sharedPreferences.getString("navigationPrompt","用20字中文描述一下当前场景，如果正前方有路口或障碍物请重点说明。");
                model = sharedPreferences.getString("model","llava-v1.5-7b-pretrain_sharegpt4v_vit_shargpt4v_1246k_sft_hear_world_v3_500");
                if(webSocketRequest != null){
                    webSocketRequest.setModel(model);
                }
            }
        });
    }

    /**
     * 录音控制参数
     */
    private EventManager asr;
    /**
     * Wake-word manager; initIvw creates it and starts listening at once.
     */
    private EventManager wakeup;
    private TextToSpeech tts;

    /**
     * Speech recognition manager; its events arrive in onEvent.
     */
    private void initIat() {
        asr = EventManagerFactory.create(this, "asr");
        asr.registerListener(this);
    }

    private void initIvw() {
        Log.d("------------------", "注册唤醒");
        wakeup = EventManagerFactory.create(this, "wp");
        wakeup.registerListener(this);
        startIvw();
    }

    /**
     * Receives events from both the recognition and wake-up managers and only logs their name and
     * parameters.
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        Log.d("---------------", "-name: " + name + "params:" + params);
    }

    /**
     * 语音识别
     */
    private void startVoice() {
        // Starts recognition with the shared parameters from AuthUtil as JSON; it does nothing
        // until initIat has run.
        Map<String, Object> params = AuthUtil.getParam();
        String json = new JSONObject(params).toString();
        if (asr != null) {
            asr.send("asr.start", json, null, 0, 0);
        }
    }

    private void stopVoice() {
        if (asr != null) {
            asr.send("asr.stop", null, null, 0, 0);
        }
    }

    /**
     * 语音唤醒
     */
    private void startIvw() {
        // Adds the wake-word file from the app assets and turns off volume reporting on top of the
        // shared parameters; InFileStream gets the context first.
        Map<String, Object> params = AuthUtil.getParam();
        params.put("accept-audio-volume", false);
        params.put("kws-file", "assets:///WakeUp.bin");
        InFileStream.setContext(this);
        String json = new JSONObject(params).toString();
        wakeup.send("wp.start", json, null, 0, 0);
        Log.d("---------------", "结果:" + json);
    }

    private void endIvw() {
        wakeup.send("wp.stop", null, null, 0, 0);
    }


    private void initTts() {
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Sent before the status is checked, so the greeting path starts whatever the
                // result.
                uiHandler.sendEmptyMessage(TTS_INIT_SUCCESS);
                if (status == TextToSpeech.SUCCESS) {
                    // 3.5 is three and a half times the normal rate of 1.0.
                    tts.setSpeechRate(3.5f);
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            // Marks speech as active so new answers wait in mQueue, and stops
                            // recognition while speech plays.
                            isSpeaking = true;
                            stopVoice();
                            // 开始播放时的回调
                            Log.e("--------------", "语音合成:onStart");
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            // Clears the flag and takes the next queued item; this call keeps the
                            // queue moving.
                            isSpeaking = false;
                            Log.d("-----------------", "播放结束了" + mQueue.size());
                            queuePoll();
                            // 播放结束时的回调
                        }

                        @Override
                        public void onError(String utteranceId) {
                            // 播放出错时的回调
                            Log.e("--------------", "语音合成onError");
                        }
                    });
                } else if (status == TextToSpeech.LANG_MISSING_DATA || status == TextToSpeech.LANG_NOT_SUPPORTED) {
                    // TextToSpeech.ERROR and LANG_MISSING_DATA share the value -1, so a general
                    // init error also opens the TTS data installer.
                    Intent intent = new Intent();
                    intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, "初始化失败", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Handles the text check started in sendQuestion.
     */
    private INetworkCallback networkCallback = new INetworkCallback() {
        @Override
        public void success(String msg) {

        }

        @Override
        public void textIllegal() {
            // A rejected question stops everything, including pending follow-ups, and then asks
            // again in a way that fits the mode.
            question = "";
            stopSpeaking();
            uiHandler.removeCallbacksAndMessages(null);
            if (currMode == MODE_FIND) {
                // goods becomes null, so the next picker tap opens the item input instead of
                // taking a photo.
                goods = null;
                breakChat("你好，请重新说出你想要查找的物品。");
            } else if (currMode == MODE_NAVIGATION) {
                breakChat("你好，请重新开启街道行走模式。");
            } else if (currMode == MODE_READ) {
                breakChat("你好，请重新开启拍照阅读模式");
            } else {
                breakChat("你好，我不能回答这个问题，请重新提问。");
            }
        }


        @Override
        public void fail(String msg) {
        }
    };

    /**
     * Queues streamed answers, skipping those with an empty section unless they are the end
     * marker. Speech starts at once only when nothing is playing; otherwise onDone picks them up.
     */
    IWebSocketCallback<Answer> webSocketCallback = new IWebSocketCallback<Answer>() {
        @Override
        public void msgCallback(Answer answer) {
            Log.d("-----------------", "返回结果是否是最好一句 ：" + answer.isLast + "----" + answer.total);
            Log.d("-----------------", "查看播放状态 ：" + isSpeaking);
            if (answer.isLast || !answer.section.equals("")) {
                mQueue.add(answer);
                Log.d("------------------", "大小:" + mQueue.size());
                if (!isSpeaking) {
                    Log.d("-----------------", "添加到队列里面去, 开始播放完成");
                    queuePoll();
                }
            }
        }
    };

    /**
     * Shows the disclaimer dialog; tapping its text dismisses it, and dismissing stores the
     * agreement and speaks the welcome.
     */
    public void showAgreementDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Dialog_Fullscreen);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_base_hint, null);
        final AlertDialog dialog = builder.create();
        TextView textView = view.findViewById(R.id.tv_text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Runs on every dismissal, so closing the dialog counts as agreeing, and later starts go
        // straight to the welcome.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SharedPreferences sharedPreferences = getSharedPreferences("my_setting", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("agreeAgreement",true);
                editor.apply();
                Log.e("-----------------","对话框关闭了");
                breakChat("欢迎来到听见世界，在这里我们有自由问答、街道行走、物品查找、拍照阅读。只需轻触屏幕左下角，即可无缝切换您想要的模式。");

            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        // The custom layout is set after show(), replacing the content AlertDialog puts in place
        // when shown.
        window.setContentView(view);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the dialog width to 73% of the display width, so 1080 px gives 788 px.
        lp.width = (int) (display.getWidth() * 0.73);
        window.setAttributes(lp);
    }


}
