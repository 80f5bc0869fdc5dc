/*
 * Turns one license server JSON object into a LicenseResponse by walking the token stream by hand.
 * Each object in the product_details array becomes one AddonModel, filled from keys matched
 * without regard to case, and the list is stored on the response. An error_code key, with an
 * error_message right after it, fills the error fields instead. Scalar values under unknown keys
 * are passed over, and the parser ends on the top-level closing brace.
 */
package com.rennero.common.license.util;

import com.rennero.common.license.model.Addon;
import com.rennero.common.license.model.AddonModel;
import com.rennero.common.license.model.LicenseResponse;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Custom JSON deserializer that reads the addon list or the error details of a license server response.
 */
public class AddonResponseDeserializer extends JsonDeserializer<LicenseResponse> {

  @Override
  public LicenseResponse deserialize(final JsonParser jp, final DeserializationContext ctxt)
      throws IOException, JsonProcessingException {
    // Jackson hands over the parser already on the object's opening token, and any other starting
    // token is rejected.
    if(!JsonToken.START_OBJECT.equals(jp.getCurrentToken())) {
      throw new IOException("invalid start marker");
    }
    
    final LicenseResponse addonResponse = new LicenseResponse();
    
    // Each step lands on a field name or on a value, and getCurrentName gives the field name in
    // both cases, so a value token never matches a different key.
    while(!JsonToken.END_OBJECT.equals(jp.nextToken())) {
      final String name = jp.getCurrentName();
      if("product_details".equalsIgnoreCase(name)) {
        final List<AddonModel> addons = new LinkedList<AddonModel>();
        AddonModel addon = null;
        // The first step lands on the array's opening token, which matches neither check below.
        // The loop then runs up to the array's closing token, so an empty array still yields an
        // empty list.
        while(!JsonToken.END_ARRAY.equals(jp.nextToken())) {
          if(JsonToken.START_OBJECT.equals(jp.getCurrentToken())) {
            addon = new AddonModel();
            // For a known key, nextToken moves onto its value and getText reads it as text,
            // whatever its JSON type, so the next loop step lands on the following key.
            while(!JsonToken.END_OBJECT.equals(jp.nextToken())) {
              if("ACTIVATION".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonActivationStatus(jp.getText());
              } else if("PCODE".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonProductCode(jp.getText());
              } else if("PRODUCT_NAME".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonName(jp.getText());
              } else if("QTY".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                // A blank quantity is skipped and left unset. Other text goes to parseInt, so "5"
                // gives 5, and non-numeric text throws NumberFormatException out of this method.
                if(ValidationUtil.isValidData(jp.getText())) {
                  addon.setAddonLicensedQuantity(Integer.parseInt(jp.getText()));
                }
              } else if("ORDERNO".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                if(ValidationUtil.isValidData(jp.getText())) {
                  addon.setAddonOrderNo(jp.getText());
                }
              } else if("VALIDITY_PERIOD".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                if(ValidationUtil.isValidData(jp.getText())) {
                  String validityPeriod = jp.getText().trim();
                  // The cut-off is ten characters after trimming, so a ten-character date becomes
                  // nineteen characters with the time added before the shared Addon formatter
                  // parses it. Text that does not fit that formatter throws out of this method.
                  if(validityPeriod.length() <= 10) {//Date only: treat it as valid until the end of that day
                    validityPeriod = validityPeriod + " 23:59:59";
                  }
                  final DateTime dtValidityPeriod = Addon.addonDateTimeFormatter.parseDateTime(validityPeriod);
                  // withZone keeps the same instant and changes only the zone its fields are
                  // reported in.
                  addon.setAddonExpiryDate(dtValidityPeriod.withZone(DateTimeZone.forID("Asia/Kolkata")));//Expiry is kept in Indian time zone
                }
              } else if("EXPIRY_TYPE".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonExpiryType(jp.getText());
              } else if("LIC_TYPE".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonLicenseType(jp.getText());
              } else if("EDITION".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonEdition(jp.getText());
              } else if("VALIDATIAN_TYPE".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonValidationType(jp.getText());
              } else if("VALIDATIAN_METHOD".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonValidationMethod(jp.getText());
              } else if("IS_FREE".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonTrialAvailable(jp.getText());
              } else if("PSKEW".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonSkewCode(jp.getText());
              }
              else if("URL".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonUrl(jp.getText());
              }else if("CONNECTPLUS_TOKEN".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonConnectPlusToken(jp.getText());
              }
              /** Addon Category Parser **/
              else if("ADDON_CATEGORY".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonCategory(jp.getText());
              }
              else if("PRODUCT_ALIAS".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonProductAlias(jp.getText());
              } 
              else if("FREE_LICENSE".equalsIgnoreCase(jp.getCurrentName())) {
                jp.nextToken();
                addon.setAddonIsFree(jp.getText());
              }
            }
          }
          
          // After an object's inner loop the current token is its closing brace, so one model is
          // added per object. The null check covers array entries met before any object.
          if((JsonToken.END_OBJECT.equals(jp.getCurrentToken()) && (addon != null))) {
            addons.add(addon);
          }
          
        }
        addonResponse.setAddons(addons);
      } else if("error_code".equalsIgnoreCase(name)) {
        // Steps onto the code's value. The next step must land on the error_message key for the
        // message to be read; otherwise it stays unset.
        jp.nextToken();
        addonResponse.setErrorCode(jp.getText());
        jp.nextToken();
        if("error_message".equalsIgnoreCase(jp.getCurrentName())) {
          jp.nextToken();
          addonResponse.setErrorMessage(jp.getText());
        }
      }
    }

    return addonResponse;
  }
  
}
