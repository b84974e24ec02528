/*
 * Supplies default traits while walking a model graph. Exception structures get query, SOAP 1.1
 * and SOAP 1.2 error traits derived from their name and fault status. Every structure gets a
 * WrapperTraits with both flags false. Operations and services get XmlTraits named after
 * themselves. Each default is passed, together with its model, to the inherited defaultTraits.
 */
package com.amazon.coral.model;

import com.amazon.coral.model.Model.Id;

public class AwsTraitsDefaulter extends AbstractTraitsDefaulter {
    
    private final ModelIndex index;
    
    public AwsTraitsDefaulter(ModelIndex index) {
        if (index == null) {
            throw new IllegalArgumentException();
        }
        this.index = index;
    }
    
    @Override
    public void onStructureModel(StructureModel structureModel) {
        if (structureModel.getTraits(ExceptionTraits.class) != null) {

            Id id = structureModel.getId();
            
            // Absence of FaultTraits marks a sender fault. For example, an exception without
            // FaultTraits gets status 400 and senderFault true, while one with FaultTraits gets
            // 500 and false. The error code is the model id's name.
            boolean isSenderFault = structureModel.getTraits(FaultTraits.class) == null;
            int statusCode = isSenderFault ? 400 : 500;
            
            AwsQueryErrorTraits awsQueryErrorTraits = new AwsQueryErrorTraits(id.getName(),
                    statusCode, isSenderFault, false);
            defaultTraits(structureModel, awsQueryErrorTraits);
            
            // The SOAP 1.1 trait always uses status 500, unlike the query and SOAP 1.2 traits,
            // which use the computed status.
            AwsSoap11ErrorTraits awsSoap11ErrorTraits = new AwsSoap11ErrorTraits(
                    id.getName(), 500, isSenderFault);
            defaultTraits(structureModel, awsSoap11ErrorTraits);
            
            AwsSoap12ErrorTraits awsSoap12ErrorTraits = new AwsSoap12ErrorTraits(
                    id.getName(), statusCode, isSenderFault);
            defaultTraits(structureModel, awsSoap12ErrorTraits);
        }
        
        // This runs for every structure, not only exceptions.
        defaultTraits(structureModel, new WrapperTraits(false, false));
    }
    
    @Override
    public void onOperationModel(OperationModel operationModel) {
        defaultTraits(operationModel,
                newXmlTraits(operationModel.getId().getName(), generateNamespace(operationModel.getId())));
    }
    
    @Override
    public void onServiceModel(ServiceModel serviceModel) {
        defaultTraits(serviceModel,
                newXmlTraits(serviceModel.getId().getName(), generateNamespace(serviceModel.getId())));
    }
    
    private XmlTraits newXmlTraits(String name, String namespace) {
        boolean xsiNillable = true;
        return new XmlTraits(name, namespace, xsiNillable);
    }
    
    /**
     * Keeps the part of the id namespace before the first '#' and wraps it in a fixed base URL
     * with a trailing slash. For example, the namespace "foo#bar" yields the base followed by
     * "foo/".
     */
    private String generateNamespace(Id id) {
        String namespace = id.getNamespace();
        namespace = namespace.substring(0, namespace.indexOf("#"));
        return "http://internal.amazon.com/coral/" + namespace + "/";
    }
}
