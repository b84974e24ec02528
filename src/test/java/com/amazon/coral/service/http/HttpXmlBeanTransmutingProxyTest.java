/*
 * Round-trips a WireEnvelope bean with a blob payload through JSON and through XML. In both
 * directions the id and payload bytes must come back unchanged. The model comes from the
 * JavaTraitsIndex cache over a model index detected from the classpath, and every proxy gets the
 * same index and model.
 */
package com.amazon.coral.service.http;

import static org.junit.Assert.assertEquals;

import com.amazon.coral.envelope.WireEnvelope;
import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.metrics.NullMetricsFactory;
import com.amazon.coral.model.JavaTraitsIndex;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.reflect.DetectedModelIndexFactory;
import com.amazon.coral.service.BeanJsonTransmutingProxy;
import com.amazon.coral.service.BeanXmlTransmutingProxy;
import com.amazon.coral.service.JsonBeanTransmutingProxy;
import com.amazon.coral.value.JsonValue;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

public class HttpXmlBeanTransmutingProxyTest {

    @Test
    public void aBlobMemberGoesToJsonAndToXmlAndBack() throws Exception {
        ModelIndex index = new DetectedModelIndexFactory().newModelIndex();
        Model model = JavaTraitsIndex.getCachedIndex(index).getModel(WireEnvelope.class);
        WireEnvelope envelope = new WireEnvelope();
        envelope.setId("e-1");
        // é takes two bytes in UTF-8, so the payload holds bytes outside the ASCII range.
        envelope.setPayload(ByteBuffer.wrap("payload \u00e9".getBytes(StandardCharsets.UTF_8)));

        Metrics metrics = NullMetricsFactory.Default.get().newMetrics();
        JsonValue json = new BeanJsonTransmutingProxy(index).transmute(metrics, null, null, model,
                new BeanValue(envelope));
        BeanValue fromJson = new JsonBeanTransmutingProxy(index).transmute(metrics, null, null, model,
                new JsonValue(new JSONObject(json.getJson().toString())));
        Value xml = BeanXmlTransmutingProxy.newInstance().transmute(metrics, null, null, model, new BeanValue(envelope));
        // XML written by BeanXmlTransmutingProxy is read back by HttpXmlBeanTransmutingProxy.
        BeanValue fromXml = HttpXmlBeanTransmutingProxy.newInstance().transmute(metrics, null, null, model, xml);

        for (BeanValue back : new BeanValue[] {fromJson, fromXml}) {
            assertEquals("e-1", ((WireEnvelope) back.getObject()).getId());
            // ByteBuffer equality compares remaining bytes, so this checks the payload contents.
            assertEquals(envelope.getPayload(), ((WireEnvelope) back.getObject()).getPayload());
        }
    }
}
