/*
 * Sends one EnumProperties command for the factory's handle and copies each returned name and
 * value pair into a PropertyList keyed by PropertyKey. The required ObjectList result holds one
 * property list per property, each with a name and a value. The filled list is returned inside an
 * AbEnumPropertiesResponse.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.AbTypeConverter;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.requests.EnumPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.EnumPropertiesResponse;

public class AbEnumPropertiesRequest extends EnumPropertiesRequest {

    private AbRequestFactory requests;

    public AbEnumPropertiesRequest(AbRequestFactory requests){
        this.requests = requests;
    }

    @Override
    public EnumPropertiesResponse execute() throws CommandFailedException {

        ParamList outParams = requests.connection().runCommand(requests.handle(), "EnumProperties", new ParamList());

        // getRequired is used, so a reply without ObjectList does not yield an empty result.
        ParamObjectList props = (ParamObjectList)outParams.getRequired("ObjectList");

        // Sized to the number of returned objects and converting values with the shared
        // AbTypeConverter.
        PropertyList propList = new PropertyList(props.length(), AbTypeConverter.getInstance());

        for (int i = 0; i < props.length(); i++) {

            PropertyList prop = props.get(i).getPropertyList();

            String propName = prop.getString(PropertyKey.NAME_DIRECT);

            // The value is taken as a plain object, so its type is whatever the reply carried.
            Object propValue = prop.getObject(PropertyKey.VALUE_DIRECT);

            PropertyKey propKey = PropertyKey.get(propName, 0);

            propList.put(propKey, propValue);
        }

        return new AbEnumPropertiesResponse(propList);
    }
}
