/*
 * Single-method contract answering a back press with a boolean.
 */
package net.drarimex.bswh.fragments;

public interface OnBackPressed {

    boolean onBackPressed();

}
