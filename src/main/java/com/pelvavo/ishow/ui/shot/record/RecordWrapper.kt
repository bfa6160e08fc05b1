/*
 * Keeps one lazily created wrapper around the SDK recorder, which it gets from the application
 * context and fetches again if the field is empty. Through this wrapper, callers can delete every
 * recorded part.
 */
package com.pelvavo.ishow.ui.shot.record

import android.content.Context
import com.pelvavo.ishow.ShowApplication
import com.tencent.ugc.TXUGCRecord

class RecordWrapper private constructor() {

    companion object {
        private var instance: RecordWrapper? = null

        fun getInstance(): RecordWrapper {
            if (instance == null) {
                instance = RecordWrapper()
            }
            return instance!!
        }
    }

    private var record: TXUGCRecord? = TXUGCRecord.getInstance(ShowApplication.getApplication() as Context)

    fun getRecord(): TXUGCRecord? {
        /**
         * The field is already filled at construction, so this branch runs only when that first
         * getInstance returned null.
         */
        if (record == null) {
            record = TXUGCRecord.getInstance(ShowApplication.getApplication() as Context)
        }
        return record
    }

    fun reset() {
        record!!.partsManager.deleteAllParts()
    }

}
