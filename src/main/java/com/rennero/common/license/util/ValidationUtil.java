package com.rennero.common.license.util;

import com.rennero.common.license.model.KitLicense;
import com.rennero.common.license.model.License;
import com.rennero.common.license.model.LicenseBean;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ValidationUtil {

  private ValidationUtil() {
    // Utility class - prevent instantiation
  }
  
  private static final Logger LOGGER = Logger.getLogger(ValidationUtil.class.getName());  
  
  /**
   * Common method to validate the License or LicenseBean object
   * @param object License or LicenseBean to check
   * @return true if the object is valid
   */
  public static boolean doValidate(final Object object) throws Exception {
    boolean isValidObject = false;
    if(object instanceof License) {
      final License license = (License) object;
      final LicenseBean licenseBean = license.getLicenseBean();
      final String productKey = licenseBean.getProductKey();
      if(isValidData(productKey)) {//Validation check
        // The stored key passes only if it equals, ignoring case, the key regenerated from the
        // bean's current fields.
        final String newProdKey = LicenseEncryptionUtil.generateProductKey(licenseBean);//Re-create product key to validate
        if(productKey.equalsIgnoreCase(newProdKey)) {
          isValidObject = true;
        }
        //Kit License Specific Validation
        if(license.isKitBasedLicense() && !isValidKitBasedLicense(licenseBean)) {
          isValidObject = false;
        }
      } else {
        // A blank product key throws instead of returning false.
        throw new Exception("Unexpected error in object creation at server startup");
      }
    } else if(object instanceof LicenseBean) {
      final LicenseBean licenseBean = (LicenseBean) object;
      final String activationKey = licenseBean.getActivationKey();
      final String productKey = licenseBean.getProductKey();
      if(isValidData(activationKey) & isValidData(productKey)) {//Validation check
        isValidObject = true;
      }
      //Kit License Specific Validation
      if("Y".equals(licenseBean.getKitBasedLicense())) {
        if(!isValidKitBasedLicense(licenseBean)) {
          isValidObject = false;
        }
      }
    } else if(object == null) {
      isValidObject = false;
    }
    return isValidObject;
  }
  
  /**
   * Common method to perform Kit License Specific Validations
   * @param licenseBean license whose kit details are checked
   * @return true if the kit outlet counts are consistent
   */
    
  public static boolean isValidKitBasedLicense(final LicenseBean licenseBean) throws Exception {
    boolean isValidKitLicense = true;
    final List<KitLicense> kitLicenseList = licenseBean.getKitLicenseList();
    // An empty kit list fails but the checks below still run. With no kits, both sums stay 0.
    if(kitLicenseList.isEmpty()) {
      isValidKitLicense = false;
      LOGGER.log(Level.SEVERE, "Invalid Kit License: Activated License is Kit Based but Kit Details are empty");
    }
    
    // The total outlet count comes from the decoded activation key, not from the kit list.
    final int totalLicensedOutlets = LicenseEncryptionUtil.decodeLicenseActivationKey(licenseBean.getActivationKey()).getOutlets();
    int totalKitLicensedOutlets = 0;
    int totalUsedKitLicensedOutlets = 0;
    
    for(KitLicense kitLicense : kitLicenseList) {
      totalKitLicensedOutlets = totalKitLicensedOutlets + kitLicense.getLicensedCount();
      totalUsedKitLicensedOutlets = totalUsedKitLicensedOutlets + kitLicense.getUsedCount();
    }
    
    // Required order is used ≤ kit-licensed ≤ total. Only the first broken rule is logged. For
    // example, total 10, kit 8, used 9 passes the first two checks and fails the third.
    if(totalLicensedOutlets < totalKitLicensedOutlets) {
      isValidKitLicense = false;//This is invalid Data
      LOGGER.log(Level.SEVERE, "Invalid Kit License: Total Licensed Outlets (" + totalLicensedOutlets + ") is less than the Total Kit Licensed Outlets ("+totalKitLicensedOutlets+")");
    } else if(totalLicensedOutlets < totalUsedKitLicensedOutlets) {
      isValidKitLicense = false;//This is invalid Data
      LOGGER.log(Level.SEVERE, "Invalid Kit License: Total Licensed Outlets (" + totalLicensedOutlets + ") is less than the Used Kit Licensed Outlets ("+totalUsedKitLicensedOutlets+")");
    } else if(totalKitLicensedOutlets < totalUsedKitLicensedOutlets) {
      isValidKitLicense = false;//This is invalid Data
      LOGGER.log(Level.SEVERE, "Invalid Kit License: Total Kit Licensed Outlets (" + totalKitLicensedOutlets + ") is less than the Used Kit Licensed Outlets ("+totalUsedKitLicensedOutlets+")");
    }
    return isValidKitLicense;
  }
  
  /**
   * Checks that the value is not null and, for strings, not blank.
   * @param obj value to check
   * @return true if the value holds data
   */
  public static boolean isValidData(final Object obj) {
    boolean valid = true;
    if(obj instanceof String) {
      final String str = (String) obj;
      // Whitespace-only strings count as empty. Any non-null object that is not a string is valid.
      if(str.trim().length() <= 0) {
        valid = false;
      }
    } else if(obj == null) {
      valid = false;
    }
    return valid;
  }

}
