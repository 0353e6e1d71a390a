package account.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenmerex.account.model.AccountApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The account manager's steps, one per binding in the order the screen adds them (phone, WeChat,
 * QQ): each turns an action and its state into the handler the screen registered for them. Beside
 * them, what the steps share: the title, the bindings last fetched, and the values one step hands
 * the next (mobile holds the token of a pending change, email the confirmation text, wechat the
 * bound phone's label).
 */
public class BlackListViewModel extends ViewModel {
    public enum ActionType {DO_FETCH_BIND, DO_BIND, DO_UN_BIND, DO_CHANGE_BIND}

    public enum ActionState {START, SUCCESS, FAIL}

    public interface Callback2 {
        void onComplete2();
    }

    public interface ElementFactory {
        Callback2 create(ActionType actor, ActionState actorState);
    }

    public static class ActionElement {
        private final ElementFactory factory;

        public ActionElement(ElementFactory factory) {
            this.factory = factory;
        }

        /** Runs the handler registered for this action and state; without one, nothing happens. */
        public void perform(ActionType actor, ActionState actorState) {
            Callback2 handler = factory.create(actor, actorState);
            if (handler != null) {
                handler.onComplete2();
            }
        }
    }

    private final List<ActionElement> steps = new ArrayList<>();
    private final MutableLiveData<String> titleLiveData = new MutableLiveData<>();
    private final MutableLiveData<AccountApi.Binds> bindsLiveData = new MutableLiveData<>();
    private String mobile;
    private String email;
    private String wechat;

    public List<ActionElement> getSteps() {
        return steps;
    }

    public ActionElement getFirstStep() {
        return step(0);
    }

    public ActionElement getSecondStep() {
        return step(1);
    }

    public ActionElement getThirdStep() {
        return step(2);
    }

    private ActionElement step(int index) {
        return index < steps.size() ? steps.get(index) : null;
    }

    public MutableLiveData<String> getTitleLiveData() {
        return titleLiveData;
    }

    public MutableLiveData<AccountApi.Binds> getBindsLiveData() {
        return bindsLiveData;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }
}
