/*
 * Runs the account flows (login, register, SMS verification code and password reset) by handing a
 * User to DataProvider with this presenter as the callback. onResponse then turns each Response
 * into view calls, branching on the response's what code and protocol number (13 login, 12
 * register, 11 code, 18 reset). Login and register call onStart(0) before the request, and
 * onResponse calls onFinish(0) first on every answer. Credentials live in the wisco_news
 * preferences: saveCredentials writes them after a successful login, and loginWithCachedData and
 * fillSavedCredentials read them. A handler on the main looper drives the code countdown and
 * resets smsStatus.
 */
package com.zalvilor.news.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.EditText;

import com.zalvilor.news.R;
import com.zalvilor.news.ResponseCallback;
import com.zalvilor.news.bean.Response;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.fragments.RegisterFragment;
import com.zalvilor.news.model.DataProvider;
import com.zalvilor.news.util.DeviceUtil;
import com.zalvilor.news.util.Logger;
import com.zalvilor.news.view.Notifiable;
import com.zalvilor.news.view.PageSwitchable;

public class AccountPresenter extends BasePresenter implements ResponseCallback {
    private Context context;
    private boolean loginPending = false;
    private PageSwitchable loginView;
    private Notifiable messageView;
    /**
     * Holds the code from the last successful protocol 11 answer; verifyIdentifyCode compares
     * input against it, and resetIdentifyCode puts this starting value back.
     */
    private String identifyCode = "invalid";
    /**
     * 10010 allows a new code request; sendIdentifyCode sets 10011 and refuses further requests
     * until message 1 or a failed code answer sets 10010 again.
     */
    private int smsStatus = 10010;
    /**
     * Runs on the main looper, so switchTo reaches the view on the UI thread. Message 0 carries
     * the seconds left in arg1 and re-posts itself one second later with arg1 minus one until it
     * reaches 0; message 1 ends the waiting period.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Logger.debug("count down:" + msg.arg1);
                    loginView.switchTo(msg.arg1);
                    if (msg.arg1 > 0) {
                        // Starting from startCountdown's first message (arg1 60, one second in),
                        // switchTo receives 60, 59 and so on down to 0, one value per second.
                        countdownHandler.sendMessageDelayed(
                                countdownHandler.obtainMessage(0, msg.arg1-1, -1), 1000);
                    }
                    break;
                case 1:
                    Logger.debug("reset status:" + msg.arg1);
                    // Re-enables sendIdentifyCode and passes the same status to the view.
                    smsStatus = 10010;
                    loginView.switchTo(smsStatus);
                    break;
            }
            return true;
        }
    });

    /**
     * Leaves loginView and messageView null; login and parts of onResponse check for null before
     * using them.
     */
    public AccountPresenter(Context context) {
        super(context);
        this.context = context;
        dataProvider = DataProvider.getInstance(context);
    }

    /**
     * The one view receives both page switches and messages, so a PageSwitchable must also be
     * assignable to Notifiable.
     */
    public AccountPresenter(PageSwitchable view) {
        super(view.getContext());
        loginView = view;
        messageView = view;
        this.context = view.getContext();
        dataProvider = DataProvider.getInstance(this.context);
    }

    /**
     * Logs in again only when both a username and a password were saved; newCredential is false,
     * so the stored password is sent as stored and not passed through DeviceUtil.encrypt.
     */
    public void loginWithCachedData() {
        Logger.debug("loginWithCachedData");
        SharedPreferences preferences = context.getSharedPreferences("wisco_news", Context.MODE_PRIVATE);
        String username = preferences.getString("login_username", "");
        String password = preferences.getString("login_password", "");
        if (!"".equals(username) && !"".equals(password)) {
            User user = new User();
            user.setAccount(username);
            user.setNpwd(password);
            login(user, false);
        }
    }

    public void login(User user, boolean newCredential) {
        if (loginView!=null) {
            loginView.onStart(0);
        }
        // Only a freshly typed password is hashed; a cached value passes through unchanged.
        if (newCredential) {
            user.setNpwd(DeviceUtil.encrypt(user.getNpwd()));
        }
        // The answer arrives in onResponse under protocol 13.
        dataProvider.requestAccount((byte) 13, user, this);
    }

    public void register(User user, boolean newCredential) {
        loginView.onStart(0);
        if (newCredential) {
            user.setNpwd(DeviceUtil.encrypt(user.getNpwd()));
        }
        dataProvider.requestAccount((byte) 12, user, this);
    }

    public void showRegisterFragment(FragmentManager fragmentManager, int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, RegisterFragment.newInstance());
        // Adding it to the back stack means Back returns to the fragment that was replaced.
        transaction.addToBackStack("register_transaction");
        transaction.commit();
    }

    @Override
    public void onResponse(Response response) {
        if (loginView!=null) {
            // Ends the progress state begun by onStart(0), whatever the outcome.
            loginView.onFinish(0);
        }
        switch (response.getWhat()) {
            case 10000:
                switch (response.getProtocol()) {
                    case 13:
                        // login finished
                        if (response.getArgs2() == 1) {
                            Logger.debug("login succeed");
                            User user = (User) response.getObj();
                            saveCredentials(context, user);
                            dataProvider.setCurrentUser(user);
                            if (loginView != null) {
                                loginView.switchTo(1);
                            }
                        } else {
                            Logger.debug("login failed");
                            if (loginView != null) {
                                messageView.showMessage(R.string.login_status_failed);
                            }
                        }
                        break;
                    case 12:
                        // register finished
                        if (response.getArgs2() == 1) {
                            loginView.switchTo(10012);
                            messageView.showMessage(R.string.register_succeed);
                        } else if (response.getArgs2() == 2) {
                            messageView.showMessage(R.string.register_failed);
                        } else {
                            messageView.showMessage(R.string.register_failed_user_exists);
                        }
                        break;
                    case 11:
                        // On success the server's code is kept for verifyIdentifyCode. On failure
                        // both countdown messages are dropped and smsStatus returns to 10010 at
                        // once, so the user can ask again without waiting the minute.
                        if (response.getArgs2() == 1) {
                            identifyCode = (String) response.getObj();
                            messageView.showMessage(R.string.register_request_identify_code_succeed);
                        } else {
                            smsStatus = 10010;
                            countdownHandler.removeMessages(0);
                            countdownHandler.removeMessages(1);
                            if (response.getArgs2() == 3) {
                                messageView.showMessage(R.string.register_request_identify_code_failed_phone_number_registered);
                            } else {
                                messageView.showMessage(R.string.register_server_send_sms_failed);
                            }
                        }
                        break;
                    case 18:
                        // Only the reset sub-request (args1 3, as resetPassword sends) is handled;
                        // other protocol 18 answers are ignored.
                        if (response.getArgs1() == 3) {
                            if (response.getArgs2() == 1) {
                                messageView.showMessage(R.string.change_password_succeed);
                                loginView.switchTo(10020);
                            } else {
                                messageView.showMessage(R.string.change_password_failed);
                            }
                        }
                        break;
                }
                break;
            case 10001:
                if (messageView != null) {
                    messageView.showMessage(R.string.network_unavailable);
                }
                if (response.getProtocol() == 11) {
                    if (messageView != null) {
                        messageView.showMessage(R.string.register_request_identify_code_failed_network_error);
                    }
                } else if (response.getProtocol() == 13) {
                    if (loginPending) {
                    }
                }
                break;
            case 10017:
                if (response.getProtocol() == 11) {
                    if (messageView != null) {
                        messageView.showMessage(R.string.register_invalid_phone_number);
                    }
                }
                break;
            default:
                if (messageView != null) {
                    // Other codes map to a message through getErrorMessageRes; -1 means nothing is
                    // shown.
                    int messageResId = getErrorMessageRes(response.getWhat());
                    if (messageResId != -1) {
                        messageView.showMessage(messageResId);
                    }
                }
                break;
        }
    }

    /**
     * Fills both fields from the saved credentials (empty when none) and puts the cursor after the
     * username; returns true only when a username was saved.
     */
    public boolean fillSavedCredentials(Context context, EditText username, EditText password) {
        SharedPreferences preferences =
                context.getSharedPreferences("wisco_news", Context.MODE_PRIVATE);
        String name = preferences.getString("login_username", "");
        String passwd = preferences.getString("login_password", "");
        username.setText(name);
        username.setSelection(name.length());
        password.setText(passwd);
        return !"".equals(name);
    }

    public void saveCredentials(Context context, User user) {
        SharedPreferences preferences = context.getSharedPreferences("wisco_news", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("login_username", user.getAccount());
        editor.putString("login_password", user.getNpwd());
        // apply writes the preferences in the background without blocking the caller.
        editor.apply();
    }

    /**
     * Returns false and sends nothing while an earlier request still holds status 10011; otherwise
     * it requests the code and starts the 60-second countdown.
     */
    public boolean sendIdentifyCode(String phoneNumber, byte pa1) {
        if (smsStatus== 10011) {
            return false;
        }
        smsStatus = 10011;
        dataProvider.requestIdentifyCode(phoneNumber, pa1, this);
        startCountdown();
        return true;
    }

    /**
     * compare the input code with the real code stored in this presenter
     * @param code the code input by user
     * @return if codes are matched
     */
    public boolean verifyIdentifyCode(String code) {
        // Null or empty input never matches.
        if (code==null || "".equals(code)) {
            return false;
        }
        Logger.debug("compare identify code");
        return code.equals(identifyCode);
    }

    /**
     * Removes only the countdown ticks; a pending message 1 still fires and resets smsStatus.
     */
    public void resetIdentifyCode() {
        identifyCode = "invalid";
        countdownHandler.removeMessages(0);
    }

    private void startCountdown() {
        // Message 1 is due at 60 s, and the first tick at 1 s with 60 seconds to show.
        countdownHandler.sendEmptyMessageDelayed(1, 60 * 1000L);
        countdownHandler.sendMessageDelayed(
                countdownHandler.obtainMessage(0, 60, -1), 1000);
    }

    public void logout() {
        dataProvider.logout();
    }

    public User getCurrentUser() {
        return dataProvider.getCurrentUser();
    }

    public void resetPassword(String username, String password) {
        User user = new User();
        user.setAccount(username);
        user.setNpwd(DeviceUtil.encrypt(password));
        // Goes through the requester directly with sub-type 3, which onResponse matches on args1
        // for protocol 18; the password is hashed here, not by the caller.
        dataProvider.getRequester().send((byte) 18,
                (byte) 3, (byte) 0, user, this);
    }
}
