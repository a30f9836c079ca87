/*
 * Background task whose work step does nothing and returns null.
 */
package com.utils.file;

import android.os.AsyncTask;

public class CLoadAndDecryptFile extends AsyncTask<Void, Void, Void>
{

    @Override
    protected Void doInBackground(Void[] params)
    {
        return null;
    }
}
