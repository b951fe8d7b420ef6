package com.ralvenia.spotlight.jalise.adapter.rollup;

import android.support.v7.widget.RecyclerView;

import com.ralvenia.spotlight.jalise.transformer.viewholders.BaseViewHolder;

/** Base RecyclerView adapter for BaseViewHolder subclasses */

public abstract class OurBaseAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {}
