/*
 * Registration method chooser: its three controls post the EventBus SwitchFragmentMessage keys
 * "phone", "account" and "login", so that a subscriber can swap screens. onCreateView also
 * registers this fragment with the host activity through FragmentCallBack, and onBackPressed
 * reports true once that callback has been set.
 */
package com.sdk.leoapplication.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.R;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.callback.FragmentCallBack;

import org.greenrobot.eventbus.EventBus;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RegisterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

    private final String TAG = RegisterFragment.class.getName();
    /**
     * Static, so it is shared across instances; once any onCreateView has run it stays non-null
     * and onBackPressed returns true.
     */
    private static FragmentCallBack fragmentCallBack;

    public RegisterFragment() {
        // Required empty public constructor
    }

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        Button phone = view.findViewById(R.id.register_phone_btn);
        Button account = view.findViewById(R.id.register_account_btn);
        TextView returnLogin = view.findViewById(R.id.register_return_login);

        phone.setOnClickListener(this);
        account.setOnClickListener(this);
        returnLogin.setOnClickListener(this);

        // Throws ClassCastException if the host activity does not implement FragmentCallBack.
        fragmentCallBack = (FragmentCallBack) getActivity();
        // This fragment takes the first slot and leaves the second as it is; PhoneFragment uses the
        // reverse order.
        fragmentCallBack.setSelectedFragment(this, null);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Each button only posts a key and does no other work; the receiving side decides what to
        // show.
        if (view.getId() == R.id.register_phone_btn) {
            EventBus.getDefault().post(new SwitchFragmentMessage("phone"));
            
        } else if (view.getId() == R.id.register_account_btn) {
            EventBus.getDefault().post(new SwitchFragmentMessage("account"));
            
        } else if (view.getId() == R.id.register_return_login) {
            EventBus.getDefault().post(new SwitchFragmentMessage("login"));
            
        }
    }

    /**
     * Returns false only before any RegisterFragment has created its view.
     */
    public boolean onBackPressed() {
        if (fragmentCallBack != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the fully qualified class name.
     */
    public String getFragmentName() {
        return TAG;
    }
}
