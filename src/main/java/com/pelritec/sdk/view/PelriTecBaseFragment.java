package com.pelritec.sdk.view;

import androidx.fragment.app.Fragment;

/**
 * Fragment 的基类
 */
public class PelriTecBaseFragment extends Fragment {
}
