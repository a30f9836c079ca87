/*
 * Host query that tells a flash card whether to show both sides.
 */
package com.jallatro.dailytestprep.Fragment;

public interface OnFragmentInteractionListener {
    boolean isCompleteWord();
}
