/*
 * Checks the XML names of every model kind against naming rules and reports each problem through
 * the logger without throwing, so validation goes on past every finding. Each type-specific
 * handler reads the name from the model's XmlTraits, runs the reserved-suffix check, and then
 * calls validate. validate checks each XML name trait the model carries against the underscore
 * rule and the letter-then-alphanumeric pattern. Structures also get a whole-name reserved check
 * and a warning when they have a parent. Operations resolve their input structure through the
 * ModelIndex and check each member's XML name against the static reservedNames set.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.BigIntegerModel;
import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.ByteModel;
import com.amazon.coral.model.CharacterModel;
import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.ShortModel;
import com.amazon.coral.model.StringModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.TimestampModel;
import com.amazon.coral.model.XmlArtificialTraits;
import com.amazon.coral.model.XmlNameTraits;
import com.amazon.coral.model.XmlTraits;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This validator will validate a model to determine if it is AWS compliant.
 * Mostly this has to do make sure that model names do not contain suffixes
 * such as Request, Reply, Response and Result.
 *
 */
public class AwsComplianceValidator extends MultiplexingValidator {

    /**
     * Logger that the public constructor passes on when the caller supplies none.
     */
    private static final Logger DEFAULT_LOG = LogManager.getLogger(AwsComplianceValidator.class);


    /**
     * matches() requires the whole string to fit: one ASCII letter, then only letters or digits.
     * "Item2" passes, while "2Item" and "item-id" fail.
     */
    private final Pattern ncnamePattern = Pattern.compile("^[a-zA-Z][a-zA-Z\\d]*");

    /**
     * Resolves operation inputs and member models by id in onOperationModel and checkMemberNames.
     */
    private final ModelIndex index;
    /**
     * Every finding goes here as an error, or as a warning for inheritance, instead of being
     * thrown.
     */
    private final Logger log;

    /**
     * Static and shared by all instances, filled once by the static block below;
     * checkTopLevelMember looks names up here after lowercasing them.
     */
    private static Set<String> reservedNames = new HashSet<String>();
    static {
        // Entries are all lowercase because lookups lowercase first, so a member named "Version"
        // or "VERSION" matches the last entry.
        reservedNames.add("operation");
        reservedNames.add("action");
        reservedNames.add("contenttype");
        reservedNames.add("jsoncallback");
        reservedNames.add("algorithm");
        reservedNames.add("keyidtype");
        reservedNames.add("keyid");
        reservedNames.add("awsaccesskeyid");
        reservedNames.add("signature");
        reservedNames.add("signatureversion");
        reservedNames.add("signaturemethod");
        reservedNames.add("expires");
        reservedNames.add("timestamp");
        reservedNames.add("securitytoken");
        reservedNames.add("version");
    }

    /**
     * Public constructor assumes default logger.
     *
     * @param index
     */
    public AwsComplianceValidator(ModelIndex index) {
        // Same as the protected constructor, but reports to DEFAULT_LOG.
        this(index, DEFAULT_LOG);
    }

    /**
     * Protected constructor taking the logger to report to.
     *
     * @param index
     * @param log
     */
    protected AwsComplianceValidator(ModelIndex index, Logger log) {
        super();
        this.index = index;
        this.log = log;
    }


    /**
     * Scalar, list and map handlers all follow this shape: a suffix check on the XmlTraits name,
     * then validate on all of the model's XML name traits.
     */
    @Override
    public void onBigDecimalModel(BigDecimalModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        // checkSuffix and validate both only log, so their order affects only the order of the
        // messages.
        checkSuffix(name, model.getId());
        validate(model);
    }


    @Override
    public void onBigIntegerModel(BigIntegerModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        validate(model);
    }


    @Override
    public void onBooleanModel(BooleanModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        validate(model);
    }


    @Override
    public void onByteModel(ByteModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        validate(model);
    }


    @Override
    public void onBlobModel(BlobModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        validate(model);
    }


    @Override
    public void onTimestampModel(TimestampModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        validate(model);
    }


    @Override
    public void onCharacterModel(CharacterModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        validate(model);
    }


    @Override
    public void onDoubleModel(DoubleModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        validate(model);
    }


    @Override
    public void onFloatModel(FloatModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        validate(model);
    }


    @Override
    public void onIntegerModel(IntegerModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        validate(model);
    }


    /**
     * Only the list's own XML name is checked here; its member model is checked when the visitor
     * reaches it.
     */
    @Override
    public void onListModel(ListModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        validate(model);
    }


    @Override
    public void onLongModel(LongModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        validate(model);
    }


    @Override
    public void onMapModel(MapModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        validate(model);
    }


    @Override
    public void onShortModel(ShortModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        validate(model);
    }


    @Override
    public void onStringModel(StringModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        validate(model);
    }


    @Override
    public void onStructureModel(StructureModel model) {
        XmlTraits t = model.getTraits(XmlTraits.class);
        String name = t.getXmlName();
        checkSuffix(name, model.getId());
        // Structures are also matched against whole reserved names, beyond the suffixes every kind
        // is checked for.
        checkName(name, model.getId());
        // A structure with a parent gets a warning, not an error.
        checkInheritance(model);
        validate(model);
    }

    @Override
    public void onOperationModel(OperationModel model) {
        // Only the input structure's members are checked against reservedNames; the operation's
        // output and errors are not looked at here.
        Model.Id id = model.getInput();
        // Model.Id.NONE means the operation has no input, and an id the index cannot resolve is
        // skipped.
        if ( !Model.Id.NONE.equals(id) ) {
            Model input = index.getModel(id);
            if ( input != null ) {
                checkMemberNames((StructureModel) input);
            }
        }
        // Checks the operation's own XML name traits, separately from its input's members.
        validate(model);
    }

    /**
     * Each member is looked up by the reference model's own id (r.getId(), not its target), so the
     * XML name checked is the one on the member reference.
     */
    private void checkMemberNames( StructureModel model ) {
        for (CharSequence member : model.getMemberNames()) {
            ReferenceModel r = model.getMemberModel(member);
            Model.Id memberModelId = r.getId();
            Model memberModel = index.getModel( memberModelId );
            XmlTraits t = memberModel.getTraits(XmlTraits.class);
            checkTopLevelMember(t.getXmlName(), memberModelId);
        }

    }


    /**
     * Lowercases first so the check ignores case: "GetItemResult" becomes "getitemresult", which
     * ends in "result" and is logged, while "GetItemResults" ends in "s" and passes.
     */
    private void checkSuffix(String name, Model.Id id) {
        name = name.toLowerCase();
        if (name.endsWith("reply")   ||
            name.endsWith("response")||
            name.endsWith("result")  ||
            name.endsWith("request"))
        {
            log.error("Request, Reply, Response and Result are reserved suffixes. You will not be able to produce an AWS compliant service with this model due to definition " + id );
        }
    }

    /**
     * Needs an exact match after lowercasing, so "Error" is logged but "ErrorDetail" is not.
     */
    private void checkName(String name, Model.Id id) {
        name = name.toLowerCase();
        if ( name.equals("errorresponse")    ||
             name.equals("responsemetadata") ||
             name.equals("error"))
        {
            log.error(name + " is a reserved name. You will not be able to produce an AWS compliant service with this model due to definition " + id);
        }
    }

    /**
     * Checks exact membership after lowercasing: "KeyId" becomes "keyid" and is logged, while
     * "KeyIdentifier" is not in the set.
     */
    private void checkTopLevelMember(String name, Model.Id id) {
        name = name.toLowerCase();
        if ( reservedNames.contains(name) ) {
            log.error(name + " is a reserved name. You will not be able to use these parameters when your service is exposed via " +
                    "AWS/SOAP or AWS/QUERY. Conflict is due to the definition " + id);
        }
    }

    /**
     * Any parent other than Model.Id.NONE triggers the warning; the structure still passes as far
     * as errors go.
     */
    private void checkInheritance( StructureModel model  ) {
        if ( !Model.Id.NONE.equals( model.getParent() ) ) {
            log.warn("The AWS/QUERY protocol does not support inheritance.  Model " + model.getId() + " will not be usable via an AWS/QUERY interface." );
        }
    }

    /**
     * Checks up to three trait types, skipping any that are absent or have no name. A model whose
     * name appears in more than one of them is checked, and may be logged, once per trait.
     */
    @Override
    protected void validate(Model model) {
        //Covers Scalars,Blob,Boolean,TimeStamp,double very paranoid check
        XmlArtificialTraits xmlArtTraits = model.getTraits(XmlArtificialTraits.class);
        if ( xmlArtTraits != null && xmlArtTraits.getXmlName() != null)  {
            checkAWSXMLName(xmlArtTraits.getXmlName(),model);
        }

        //Covers modeled MemberModels
        XmlNameTraits xmlNameTraits = model.getTraits(XmlNameTraits.class);
        if ( xmlNameTraits != null && xmlNameTraits.getXmlName() != null ) {
            checkAWSXMLName(xmlNameTraits.getXmlName(),model);
        }

        //Simply the normal names
        XmlTraits xmlTraits = model.getTraits(XmlTraits.class);
        if ( xmlTraits != null && xmlTraits.getXmlName() != null ) {
            checkAWSXMLName(xmlTraits.getXmlName(),model);
        }
    }

    /**
     * The two checks are independent, so "my_name" logs twice: once for the underscore and once
     * because '_' is outside the pattern.
     */
    private void checkAWSXMLName( String ncnameStr , Model model) {
        if (ncnameStr.indexOf('_') >= 0) {
            log.error("'_' is diallowed in AWS XML payload. You will not be able to produce an AWS compliant service with this model due to definition " + model.getId());
        }
        if ( !ncnamePattern.matcher( ncnameStr ).matches() ) {
            log.error("You will not be able to produce an AWS compliant service with this model due to definition " + model.getId());
        }
    }

}
