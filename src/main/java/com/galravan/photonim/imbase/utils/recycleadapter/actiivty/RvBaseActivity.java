/*
 * Requires each list-centred activity to expose its RecyclerView and that RecyclerView's adapter,
 * on top of BaseActivity.
 */
package com.galravan.photonim.imbase.utils.recycleadapter.actiivty;

import androidx.recyclerview.widget.RecyclerView;

import com.galravan.photonim.imbase.base.BaseActivity;

/**
 * An activity built around one list.
 */
public abstract class RvBaseActivity extends BaseActivity {
    public abstract RecyclerView.Adapter<?> getAdapter();

    public abstract RecyclerView getRecyclerView();
}
