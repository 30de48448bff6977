package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.AttachmentPinpoint;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.Miner;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.io.IOException;

/**
 * Serializes no attachment pinpoint objects; a null list is always passed to the serializer.
 */
public class AttachmentPinpointMiner extends Miner{
	
    public AttachmentPinpointMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

	/**
	 * Writes the data contained within the miner.
	 */
	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws IOException,
			IllegalAccessException {
        // No database query is made here. What is written for pinpoints depends only on how the
        // serializer treats a null list.
        serializer.serialize(writer, null, AttachmentPinpoint.class);
	}
}
