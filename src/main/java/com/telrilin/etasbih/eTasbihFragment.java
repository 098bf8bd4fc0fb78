/*
 * Base for the tab fragments: holds a database adapter and an English-phrases flag set from
 * outside; getHelper returns null until setHelper has been called.
 */
package com.telrilin.etasbih;

import android.support.v4.app.Fragment;

public class eTasbihFragment extends Fragment {

    private boolean mEnglishPhrases = false;

    private eTasbihDbAdapter mHelper;

    public void setHelper(eTasbihDbAdapter aHelper){
        mHelper = aHelper;
    }

    public eTasbihDbAdapter getHelper() {
        return mHelper;
    }

    public void setEnglishPhrases(boolean aEnglishPhrases){
        mEnglishPhrases = aEnglishPhrases;
    }

    public boolean getEnglishPhrase(){
        return mEnglishPhrases;
    }

}
