/*
 * An activity with no members of its own; all behavior comes from AppCompatActivity.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.support.v7.app.AppCompatActivity;

@SuppressWarnings("ConstantConditions")
public class NavigateSubjectMatterByCat extends AppCompatActivity {

}
