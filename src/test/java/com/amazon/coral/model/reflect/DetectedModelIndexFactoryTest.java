/*
 * Checks that DetectedModelIndexFactory combines the project's model definitions with those
 * registered in the test resources. Two separate factory instances return the very same index
 * object, so the detected index is shared rather than rebuilt.
 */
package com.amazon.coral.model.reflect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;

public class DetectedModelIndexFactoryTest {

    @Test
    public void composesTheProjectModelFileWithTestRegisteredDefinitions() {
        ModelIndex index = new DetectedModelIndexFactory().newModelIndex();
        // A second, separate factory must hand back the same instance, not an equal copy.
        assertSame(index, new DetectedModelIndexFactory().newModelIndex());
        assertTrue(index.getModel(new Model.Id("UnknownService", "com.amazon.coral.service#")) instanceof ServiceModel);
        assertTrue(index.getModel(new Model.Id("UnknownOperation", "com.amazon.coral.service#")) instanceof OperationModel);
        // listed in the test resources' META-INF/services/coral-model-indexes
        assertNotNull(index.getModel(new Model.Id("EchoService", "com.amazon.coral.clienttest#")));
    }
}
