/*
 * Runs a phone-number sign-up screen with phone, identify code, password and nickname fields and a
 * forward button. Each watched field posts its trimmed text to messageHandler after every edit.
 * The handler's callback shows password errors, drops the code whenever the phone number changes,
 * and checks the typed code through AccountPresenter. The current registration step is an Integer
 * tag on forwardButton; the handler, the code menu item, switchTo and the forward click all read
 * or move it, and only step codeVerifiedStep lets the click build a User and register it.
 * AccountPresenter receives this fragment as its PageSwitchable, and switchTo reacts to the
 * request codes it is given.
 */
package com.zalvilor.news.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalvilor.news.R;
import com.zalvilor.news.bean.User;
import com.zalvilor.news.presenter.AccountPresenter;
import com.zalvilor.news.util.DeviceUtil;
import com.zalvilor.news.util.DrawableUtil;
import com.zalvilor.news.util.FileUtils;
import com.zalvilor.news.view.Notifiable;
import com.zalvilor.news.view.PageSwitchable;

public class RegisterFragment extends Fragment implements PageSwitchable{
    /**
     * Holds the registration step in its tag, so it must exist before the click handler,
     * isCodeRequestAllowed, markPhoneValid or switchTo read or write that tag.
     */
    private Button forwardButton;
    /**
     * Set in onCreateOptionsMenu. switchTo and resetIdentifyCodeInput rewrite its title, and
     * onOptionsItemSelected recognises the item by that title.
     */
    private MenuItem identifyCodeItem;
    /**
     * Built in onCreate with this fragment passed in, so the presenter reaches the fragment
     * through the PageSwitchable methods.
     */
    private AccountPresenter accountManager;
    /**
     * Message "what" codes for messageHandler. The password field sends checkPasswordOp, the phone
     * field sends checkPhoneOp, and the identify code field sends checkIdentifyCodeOp.
     */
    private final int checkPasswordOp = 1;
    private final int checkPhoneOp = 2;
    private final int checkIdentifyCodeOp = 3;

    /**
     * The steps are ordered numbers, and the code relies on that order: isCodeRequestAllowed tests
     * >= 0 and switchTo tests < codeVerifiedStep.
     */
    private final int invalidPhoneStep = -1;
    private final int validPhoneStep = 0;
    private final int codeRequestedStep = 1;
    private final int codeVerifiedStep = 2;
    /**
     * Text watchers post to this handler instead of doing the checks themselves, so each check
     * runs as a separate message after the edit has finished.
     */
    private Handler messageHandler;

    public RegisterFragment(){
        // The Callback handler is created in the constructor, so it uses the looper of the thread
        // that builds the fragment.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case checkPasswordOp:
                        String password = (String)msg.obj;
                        View root = getView();
                        // A queued message can arrive after the view has been destroyed, so the
                        // view is checked before use.
                        if(root != null){
                            TextInputLayout passwordLayout = (TextInputLayout)root.findViewById(R.id.password);
                            // With "abc12" (5 characters) the error is shown; with "abc123" (6
                            // characters) the error area is cleared.
                            if(password.length() < 6){
                                passwordLayout.setError(getString(R.string.register_password_too_short_hint));
                            }else{
                                passwordLayout.setErrorEnabled(false);
                            }
                        }
                        break;
                    case checkPhoneOp:
                        // Any edit to the phone number discards the earlier code and empties the
                        // code field. A code can therefore not carry over to a different number.
                        // Emptying the field also queues a checkIdentifyCodeOp message with an empty
                        // code.
                        accountManager.resetIdentifyCode();
                        resetIdentifyCodeInput();

                        String phoneNumber = (String)msg.obj;
                        // A valid number moves the step to validPhoneStep (0); any other text sets
                        // it back to invalidPhoneStep (-1).
                        if(FileUtils.isPhoneNumber(phoneNumber)){
                            //if the input string is a phone number
                            markPhoneValid();
                        }else{
                            resetPhoneState();
                        }
                        break;
                    case checkIdentifyCodeOp:
                        String identifyCode = (String)msg.obj;

                        // Runs on every edit of the code field, so the code is accepted as soon as
                        // the typed text matches.
                        if(accountManager.verifyIdentifyCode(identifyCode)){
                            View view = getView();
                            if(view != null){
                                TextInputLayout identifyCodeInputLayout = (TextInputLayout)view.findViewById(R.id.identify_code);
                                // Locking the field keeps the verified code from changing.
                                // resetIdentifyCodeInput unlocks it after a phone edit, and so
                                // does the failure branch of switchTo.
                                identifyCodeInputLayout.getEditText().setEnabled(false);
                                identifyCodeInputLayout.setErrorEnabled(false);

                                // Step 2 is the only step at which the forward click submits the
                                // registration.
                                forwardButton.setTag(codeVerifiedStep);
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    public static RegisterFragment newInstance(){
        return new RegisterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Watchers are attached only in onCreateView, which runs after onCreate, so the handler
        // always finds accountManager set.
        accountManager = new AccountPresenter(this);
        // Needed for the fragment's menu callbacks to be called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.register_menu, menu);

        // Kept so its title can be changed later without another menu lookup.
        identifyCodeItem = menu.findItem(R.id.get_identify_code);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;

        // The item is matched by its current title. Once switchTo has added a count, such as
        // "(30)", the titles no longer match, and the tap goes to super.
        if(item.getTitle().equals(getString(R.string.register_button_get_identity_code))){
            //checks whether phone number valid when user presses the "identify code"
            TextInputLayout textInputLayout = (TextInputLayout)getView().findViewById(R.id.input);
            // Only step -1 refuses the request; steps 0, 1 and 2 all allow a new code request.
            if(!isCodeRequestAllowed()){
                showMessage(R.string.register_invalid_phone_number);
                textInputLayout.setError(getString(R.string.register_invalid_phone_number));
            }else{
                boolean isCodeSent = accountManager.sendIdentifyCode(
                        textInputLayout.getEditText().getText().toString().trim(), (byte) 1);
                // showMessage ignores -1, so a successful send shows nothing.
                showMessage(isCodeSent ? -1 : R.string.register_request_identify_code_failed_already_exists);

                // The step becomes 1 whatever isCodeSent was. After that the forward click reports
                // an incorrect code until verification moves the step to 2.
                forwardButton.setTag(codeRequestedStep);
            }
            result = true;
        }else{
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.register_title);
        final View root = inflater.inflate(R.layout.register, container, false);
        final TextInputLayout inputLayout = (TextInputLayout)root.findViewById(R.id.input);
        inputLayout.setHint(getString(R.string.register_input_hint));
        // Turns on the error area so later setError calls on this field can show text.
        inputLayout.setErrorEnabled(true);

        if(inputLayout.getEditText() != null){
            //when input something, call this method to reset phone state
            inputLayout.getEditText().addTextChangedListener(new MessageTextWatcher(messageHandler, checkPhoneOp));
        }

        TextInputLayout identifyCodeInputLayout = (TextInputLayout)root.findViewById(R.id.identify_code);
        identifyCodeInputLayout.getEditText().addTextChangedListener(new MessageTextWatcher(messageHandler, checkIdentifyCodeOp));

        TextInputLayout passwordInputLayout = (TextInputLayout)root.findViewById(R.id.password);
        if(passwordInputLayout.getEditText() != null){
            passwordInputLayout.getEditText().addTextChangedListener(new MessageTextWatcher(messageHandler, checkPasswordOp));
        }

        //the button's tag holds the step: -1 invalid phone, 0 valid phone, 1 code requested, 2 code verified
        forwardButton = (Button)root.findViewById(R.id.forward);
        forwardButton.setTextColor(Color.WHITE);
        forwardButton.setBackgroundDrawable(DrawableUtil.createStyledDrawable(1, 5, 2, getContext()));
        // Every new view starts at step -1, whatever the step was before.
        forwardButton.setTag(invalidPhoneStep);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no case for validPhoneStep (0), so a click after a valid number but
                // before a code request does nothing.
                switch ((Integer)v.getTag()){
                    case invalidPhoneStep:
                        TextInputLayout textInputLayout = (TextInputLayout)root.findViewById(R.id.input);
                        String phoneNumber = textInputLayout.getEditText().getText().toString().trim();
                        // A non-empty number gets an error on the field itself; an empty one gets
                        // a notice through showMessage.
                        if(phoneNumber.length() > 0){
                            textInputLayout.setError(getString(R.string.register_invalid_number_format));
                        }else{
                            showMessage(R.string.phone_number_incorrect);
                        }
                        break;
                    case codeRequestedStep:
                        //notify user that identify code not correct
                        showMessage(R.string.register_identify_code_incorrect);
                        break;
                    case codeVerifiedStep:
                        if(getView() != null){
                            TextInputLayout passwordInputLayout = (TextInputLayout)getView().findViewById(R.id.password);
                            TextInputLayout nicknameInputLayout = (TextInputLayout)getView().findViewById(R.id.nickname);
                            TextInputLayout phoneNumberInputLayout = (TextInputLayout)getView().findViewById(R.id.input);
                            String password = passwordInputLayout.getEditText().getText().toString().trim();
                            // The password watcher only shows an error and blocks nothing, so the
                            // length is checked again here before submitting.
                            if(password.length() < 6){
                                showMessage(R.string.register_password_too_short_hint);
                            }else{
                                User userBean = new User();
                                userBean.setAccount(phoneNumberInputLayout.getEditText().getText().toString().trim());
                                //NOT THE INPUT TEXT, BUT THE TRIMMED TEXT
                                userBean.setNpwd(DeviceUtil.encrypt(password));
                                // The phone number is used both as the account and as the Nupn
                                // value.
                                userBean.setNupn(userBean.getAccount());
                                userBean.setNnickname(nicknameInputLayout.getEditText().getText().toString().trim());
                                accountManager.register(userBean, false);
                            }
                        }
                        break;
                }
            }
        });
        return root;
    }

    /**
     * Clearing the text fires the code field's watcher, which posts a checkIdentifyCodeOp with an
     * empty code. Calls getView() without a null check, so the view must exist when this runs.
     */
    public void resetIdentifyCodeInput(){
        TextInputLayout identifyCodeInput = (TextInputLayout)getView().findViewById(R.id.identify_code);
        identifyCodeInput.getEditText().setEnabled(true);
        identifyCodeInput.getEditText().setText("");
        // Puts back the plain title, which is the one onOptionsItemSelected matches.
        identifyCodeItem.setTitle(R.string.register_button_get_identity_code);
    }

    private boolean isCodeRequestAllowed(){
        // Example: after a code request the tag is 1, so another request is allowed; with tag -1
        // it is refused.
        return (Integer)forwardButton.getTag() >= 0;
    }

    public void resetPhoneState(){
        // The step changes only while a view exists, which matches markPhoneValid.
        if(getView() != null){
            forwardButton.setTag(invalidPhoneStep);
        }
    }

    /**
     * Mark the input phone number string as a valid phone number
     *  the operation is done by setTag()
     */
    public void markPhoneValid(){
        View root = getView();
        if(root != null){
            TextInputLayout inputLayout = (TextInputLayout)root.findViewById(R.id.input);
            // Clears any error the forward click or the menu item left on the phone field.
            inputLayout.setErrorEnabled(false);
            forwardButton.setTag(validPhoneStep);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        onFinish(0);
    }

    /**
     * Each edit sends exactly one message, carrying the whole trimmed text and the code given
     * here. beforeTextChanged and onTextChanged do nothing.
     */
    static class MessageTextWatcher implements TextWatcher{

        private Handler handler;
        private int messageWhat;
        public MessageTextWatcher(Handler handler, int messageWhat){
            this.handler = handler;
            this.messageWhat = messageWhat;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            handler.obtainMessage(messageWhat, s.toString().trim()).sendToTarget();
        }
    }

    @Override
    public void switchTo(int requestCode) {
        switch (requestCode){
            // Checks the typed code only while the step is below 2, so a code that is already
            // verified is not checked again. A match locks the field at step 2; a mismatch shows
            // the regain hint, re-enables the field and drops to step 0, so a new request is
            // allowed.
            case 10010:
                View root = getView();
                if(root != null){
                    TextInputLayout codeInputLayout = (TextInputLayout)root.findViewById(R.id.identify_code);

                    if((Integer)forwardButton.getTag() < codeVerifiedStep){
                        boolean verified = accountManager.verifyIdentifyCode(
                                codeInputLayout.getEditText().getText().toString().trim());
                        if(verified){
                            // Sets an empty error string instead of disabling the error area.
                            codeInputLayout.setError("");
                            forwardButton.setTag(codeVerifiedStep);
                            codeInputLayout.getEditText().setEnabled(false);
                        }else{
                            codeInputLayout.setError(getString(R.string.register_regain_identify_code));
                            forwardButton.setTag(validPhoneStep);
                            codeInputLayout.getEditText().setEnabled(true);
                        }
                    }

                    // Both outcomes put back the plain title, whatever count it was showing.
                    identifyCodeItem.setTitle(R.string.register_button_get_identity_code);
                }
                break;
            case 10012:
                getFragmentManager().popBackStack();
                break;
            default:
                // Any other code only touches the menu title, and only while a view exists.
                if(getView() == null){
                    return;
                }

                // Zero or less puts back the plain title. A positive code is added in brackets, so
                // 30 gives "<title>(30)".
                if(requestCode <= 0) {
                    identifyCodeItem.setTitle(R.string.register_button_get_identity_code);
                }else{
                    identifyCodeItem.setTitle(String.format("%s(%d)",
                            getString(R.string.register_button_get_identity_code),
                            requestCode));
                }
                break;
        }
    }

    @Override
    public void showMessage(int resId) {
        // -1 means no message. A host activity that is not Notifiable shows nothing.
        if(resId != -1 && getActivity() instanceof Notifiable){
            ((Notifiable)getActivity()).showMessage(resId);
        }
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onFinish(int requestCode) {

    }
}
