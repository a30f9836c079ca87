/*
 * Lets a host drive a flash card page: reapply completion, flip, toggle bookmark, and read the
 * word.
 */
package com.jallatro.dailytestprep.Fragment;

import com.jallatro.dailytestprep.Modal.WordModal;

public interface OnFlashCardFragmentChange {
    void competeWord();
    void flipWord();
    void bookmarkWordUpdate();
    WordModal getWord();
}
