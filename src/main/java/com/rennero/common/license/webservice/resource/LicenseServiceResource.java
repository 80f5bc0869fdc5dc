/*
 * Serves a JAX-RS resource under /license that exposes license status, license processing, addons,
 * addon users and addon user provisioning as JSON. Every endpoint first looks for a LOGIN_ID
 * attribute in the HTTP session before doing any work. Most endpoints throw UnauthorizedException
 * when it is missing, but fetchAddons returns an unauthorized Response instead. All real work is
 * delegated to static LicenseServiceDAO methods, whose result is returned directly. Saving
 * provisioning also records the Host header as a server identifier and derives the application URL
 * before delegating.
 */
package com.rennero.common.license.webservice.resource;

import com.rennero.common.license.sync.util.SAMSyncUtil;
import com.rennero.common.license.util.LicenseUtil;
import com.rennero.common.license.webservice.dao.LicenseServiceDAO;
import com.rennero.common.license.webservice.model.AddonUserProvisioning;
import com.rennero.common.license.webservice.model.LicenseServiceModel;
import com.rennero.common.license.webservice.model.LicenseServiceStatus;
import com.rennero.common.webservice.exception.UnauthorizedException;
import com.rennero.common.webservice.model.WebServiceResponse;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Base path shared by every endpoint below, so for example the status endpoint is reached at
 * /license/licenseservice.
 */
@Path(value = "/license")
public class LicenseServiceResource {

    private static final Logger LOGGER = Logger.getLogger(LicenseServiceResource.class.getName());

    public LicenseServiceResource() {
    }

    @Path(value = "/licenseservice")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public LicenseServiceStatus doProcessGet(@Context HttpServletRequest httpServletRequest) {

        // getSession() with no argument creates a new session when none exists, and such a fresh
        // session has no LOGIN_ID, so the request is rejected below.
        HttpSession session = httpServletRequest.getSession();
        if (session.getAttribute("LOGIN_ID") == null) {
            throw new UnauthorizedException();
        }

        LicenseServiceStatus getProcessNoTypeString = LicenseServiceDAO.getLicenseStatus();
        return getProcessNoTypeString;
    }

    @Path(value = "/licenseservice")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public LicenseServiceStatus doProcessPost(@Context HttpServletRequest httpServletRequest, LicenseServiceModel type) {

        HttpSession session = httpServletRequest.getSession();
        if (session.getAttribute("LOGIN_ID") == null) {
            throw new UnauthorizedException();
        }

        // POST and PUT both hand the body to the same DAO doProcess call, so the two verbs behave
        // identically for this path.
        LicenseServiceStatus postProcessTypeString = LicenseServiceDAO.doProcess(type);

        return postProcessTypeString;
    }

    @Path(value = "/licenseservice")
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public LicenseServiceStatus doProcessPut(@Context HttpServletRequest httpServletRequest, LicenseServiceModel type) {

        HttpSession session = httpServletRequest.getSession();
        if (session.getAttribute("LOGIN_ID") == null) {
            throw new UnauthorizedException();
        }

        // Identical to the POST handler; neither method uses the HTTP verb to choose different
        // processing.
        LicenseServiceStatus putProcessTypeString = LicenseServiceDAO.doProcess(type);
        return putProcessTypeString;
    }

    @Path(value = "/addons")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response fetchAddons(@Context HttpServletRequest httpServletRequest) {

        HttpSession session = httpServletRequest.getSession();
        if (session.getAttribute("LOGIN_ID") == null) {
            // Unlike the other endpoints this one returns a Response instead of throwing, so the
            // client gets this message in the body.
            return WebServiceResponse.unauthorized("Your session is Invalid. Please login to use this service.");
        }

        try {
            // Any exception from the DAO, checked or not, is logged and turned into a generic
            // error response rather than escaping to the container.
            return WebServiceResponse.success(LicenseServiceDAO.fetchAddons(), "Addons have been fetched Successfully", null);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Internal server error while the processing request: ", exception);
            return WebServiceResponse.error("Internal server error while the processing request");
        }
    }

    @Path(value = "/addonusers")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public LicenseServiceStatus fetchAddonUsers(@Context HttpServletRequest httpServletRequest) {

        HttpSession session = httpServletRequest.getSession();
        if (session.getAttribute("LOGIN_ID") == null) {
            throw new UnauthorizedException();
        }

        LicenseServiceStatus addonUsersStatus = LicenseServiceDAO.fetchAddonUsers();
        return addonUsersStatus;
    }

    @Path(value = "/addonuserprovisioning")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public LicenseServiceStatus fetchAddonUserProvisioning(@Context HttpServletRequest httpServletRequest) {

        HttpSession session = httpServletRequest.getSession();
        if (session.getAttribute("LOGIN_ID") == null) {
            throw new UnauthorizedException();
        }

        LicenseServiceStatus userProvisioningStatus = LicenseServiceDAO.fetchAddonUserProvisioning();
        return userProvisioningStatus;
    }

    @Path(value = "/addonuserprovisioning")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public LicenseServiceStatus saveAddonUserProvisioning(@Context HttpServletRequest httpServletRequest, List<AddonUserProvisioning> userProvisioningList) {

        HttpSession session = httpServletRequest.getSession();
        if (session.getAttribute("LOGIN_ID") == null) {
            throw new UnauthorizedException();
        }

        // Records the Host header of the saving request as a server identifier, passing null for
        // the first argument, before the provisioning data is written.
        LicenseUtil.storeServerIdentifiers(null, httpServletRequest.getHeader("host"));

        // The application URL is derived from this request and passed to the DAO together with the
        // submitted list.
        String applicationURL = SAMSyncUtil.getApplicationURL(httpServletRequest);
        LicenseServiceStatus userProvisioningStatus = LicenseServiceDAO.saveAddonUserProvisioning(applicationURL, userProvisioningList);
        return userProvisioningStatus;
    }
}
