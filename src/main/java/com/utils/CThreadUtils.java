package com.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class CThreadUtils {

    private static String TAG = "ThreadUtils";


    public static ArrayList<AsyncTask> m_arrThreadQueue;
    /* A queue of Runnable for executing thread tasks */
    public static BlockingQueue<Runnable> m_oWorkQueue;
    /*Implements a thread pool*/
    private static ThreadPoolExecutor m_oThreadPool;


    public static void init() {

        if (m_arrThreadQueue == null) {
            m_arrThreadQueue = new ArrayList<AsyncTask>();
        }

    }

    /**
     * Checks whether any important task is queued.
     * AdView and TimeSync tasks are considered less important
     *
     * @return true if an important task is in the queue, else false
     */
    public static Boolean AreImportantThreadsRunning() {
        // False when the queue is empty or holds only unimportant tasks.
        Boolean bResult = null;
        init();
        for (int iIndex = 0; iIndex < m_arrThreadQueue.size(); iIndex++) {
            if (IsThreadImportant(m_arrThreadQueue.get(iIndex))) {
                bResult = true;
                break;
            }
        }
        if (bResult == null) {
            bResult = false;
        }
        return bResult;
    }

    /**
     * Removes the task from queue
     *
     * @param oTask
     */
    public static void ThreadComplete(AsyncTask oTask) {

        Log.d(TAG, "Thread Complete " + oTask);
        // Needs the list that init creates; ThreadBegin and AreImportantThreadsRunning call init.
        // A task that is not in the list is only logged.
        Boolean bSuccess = m_arrThreadQueue.remove(oTask);
        if (bSuccess) {
            Log.d(TAG, "Removed thread " + oTask.getClass());

        } else {
            Log.d(TAG, "Error while Removing thread " + oTask.getClass());

        }


    }

    /**
     * Adds the received task to queue
     *
     * @param oTask AsyncTask that has to be queued
     */
    public static void ThreadBegin(AsyncTask oTask) {
        Boolean bIsImportant = false;
        init();

        Log.d(TAG, "--------task received " + oTask.getClass() + " | queue size: " + m_arrThreadQueue.size() + "----------");
        // A task already queued, by equals, is ignored.
        if (m_arrThreadQueue.indexOf(oTask) != -1) {
            Log.d(TAG, "Task " + oTask + " already added");
            return;
        }
        // Unimportant queued tasks are cancelled and removed whatever the newcomer is, so the
        // index stays put while the list shifts. If an important task is queued, an unimportant
        // newcomer is cancelled and never added. An important newcomer is added alongside it.
        if (m_arrThreadQueue.size() > 0) {
            // the index only advances when the queued task is kept
            for (int iIndex = 0; iIndex < m_arrThreadQueue.size(); ) {
                // get the priority of thread already in queue
                bIsImportant = IsThreadImportant(m_arrThreadQueue.get(iIndex));
                if (bIsImportant) {
                    // get the priority of the received thread
                    bIsImportant = IsThreadImportant(oTask);
                    if (bIsImportant) {
                        Log.d(TAG, oTask.getClass() + " thread will wait for " + m_arrThreadQueue.get(iIndex).getClass() + " to complete");
                        iIndex++;
                        continue;
                    } else {
                        // kill the less important thread
                        Log.d(TAG, "Killing less important thread " + oTask.getClass() + " " + oTask.cancel(true));
                        return;

                    }
                } else {
                    Log.d(TAG, "Cancelling thread " + m_arrThreadQueue.get(iIndex));
                    m_arrThreadQueue.get(iIndex).cancel(true);
                    m_arrThreadQueue.remove(iIndex);
                }
            }


        }
        // Add the thread to current queue
        Log.i(TAG, "adding thread to the queue of type " + oTask.getClass());
        m_arrThreadQueue.add(oTask);


    }

    /**
     * Returns the priority of asyncTask
     *
     * @param oTask AsyncTask that has to be verified
     * @return importance of task
     */
    private static Boolean IsThreadImportant(AsyncTask oTask) {
        // Matches on toString, which by default includes the class name, so renaming these task
        // classes changes their priority.
        Boolean bRes1 = oTask.toString().contains("AdView") ? true : false;
        Boolean bRes2 = oTask.toString().contains("TimeSync") ? true : false;
        return (!bRes1 && !bRes2);
    }
}
