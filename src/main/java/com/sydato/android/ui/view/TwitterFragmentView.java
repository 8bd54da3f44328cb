/*
 * Switches a Twitter screen between three states: a login prompt, a loading indicator and a status
 * list. It does this by toggling the visibility of the login container and the loading view, and
 * it hands the list to a StatusList. Clicking the login button inside the login container opens
 * TwitterLoginActivity.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sydato.android.R;
import com.sydato.android.app.activity.TwitterLoginActivity;

import java.util.List;

import twitter4j.Status;

public class TwitterFragmentView implements View.OnClickListener {

    private final Context context;
    private final StatusList list;
    private final View loginContainer;
    private final View loading;

    public void showLoading() {
        this.loginContainer.setVisibility(View.GONE);
        this.loading.setVisibility(View.VISIBLE);
        list.hide();
    }

    public void clearStatuses(){
        list.clearStatuses();
    }

    /**
     * Hides both the login prompt and the loading view; showing the list is left to
     * StatusList.addStatuses.
     */
    public void addStatuses(List<Status> statuses){
        this.loginContainer.setVisibility(View.GONE);
        this.loading.setVisibility(View.GONE);
        list.addStatuses(statuses);
    }

    public void showLogin() {
        this.loginContainer.setVisibility(View.VISIBLE);
        this.loading.setVisibility(View.GONE);
        list.hide();
    }

    /**
     * Every view is looked up once here from the given root. The login button is wired to this
     * object's onClick, which starts the login activity from the root's context.
     */
    public TwitterFragmentView(View view) {
        this.context = view.getContext();
        this.list = initList(view);
        this.loginContainer = initLoginContainer(view);
        this.loading = view.findViewById(R.id.loading);
    }

    @Override
    public void onClick(View v) {
        Intent myIntent = new Intent(context, TwitterLoginActivity.class);
        context.startActivity(myIntent);
    }

    private View initLoginContainer(View view) {
        View loginContainer = view.findViewById(R.id.login_container);
        View login = loginContainer.findViewById(R.id.login);
        login.setOnClickListener(this);
        return loginContainer;
    }

    private StatusList initList(View view) {
        ListView twitterList = (ListView) view.findViewById(R.id.list);
        return new StatusList(twitterList);
    }
}
