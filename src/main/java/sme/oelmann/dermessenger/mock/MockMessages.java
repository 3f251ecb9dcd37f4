/*
 * Builds one fixed POCSAG datagram, serializes it to XML with XStream and sends it as a
 * system-wide broadcast under the service-to-apps action, so it takes the same path through
 * ReceiverDatagramPOCSAG as a message from the service. The single public method can be called any
 * number of times, and each call sends one new datagram stamped with the current date.
 */
package sme.oelmann.dermessenger.mock;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.thoughtworks.xstream.XStream;

import sme.oelmann.dermessenger.R;
import sme.oelmann.dermessenger.containers.OelmannDatagram;
import sme.oelmann.dermessenger.helpers.StringHelper;

/**
 * Send mock messages.
 */

public class MockMessages {


    private Context context;
    /**
     * Used both as the intent action and as the extra key, which is how ReceiverDatagramPOCSAG
     * filters and then reads the XML.
     */
    private String TAG_STA;

    public MockMessages(Context context) {
        this.context = context;
        TAG_STA = this.context.getString(R.string.tag_service_to_apps);

    }

    public void sendSimpleMockMessage() {
        String destination = "4711";
        int source = -1;
        String coordinates = "";
        String signal = "POCSAG";
        String extension = context.getString(R.string.none);
        String alarmtype = "B";
        String message = this.context.getString(R.string.message1);

        OelmannDatagram.Type.Info info = new OelmannDatagram.Type.Info(alarmtype);
        OelmannDatagram.Type type = new OelmannDatagram.Type(signal, extension, info);
        OelmannDatagram.Message msg = new OelmannDatagram.Message(message);
        OelmannDatagram oelmannDatagram = new OelmannDatagram(1, StringHelper.getCurrentDate(), source, destination, coordinates, type, msg);
        XStream xStream = new XStream();
        String xml = xStream.toXML(oelmannDatagram);
        // XStream writes the fully qualified class name as the root element; shortening it gives
        // the "OelmannDatagram" root that the receiver's alias and substring check expect.
        xml = xml.replaceAll("sme.oelmann.dermessenger.containers.OelmannDatagram","OelmannDatagram");

        Log.d("ddd", xml);

        Intent intent = new Intent(TAG_STA).putExtra(TAG_STA, xml);
        this.context.sendBroadcast(intent);
    }

}
