/*
 * An open, empty subclass of Fragment; BackPressedFragment extends it.
 */
package com.pelvavo.ishow.ui.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment()
