/*
 * Declares an empty framework fragment with no view or behaviour.
 */
package com.zalvilor.news.fragments;

import android.app.Fragment;

public class UpdateHistoryFragment extends Fragment{
}
