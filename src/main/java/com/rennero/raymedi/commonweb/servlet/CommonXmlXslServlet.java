/*
 * Servlet that, for GET and POST alike, has CommonXMLXSLGenerator write output for the MASTER_ID
 * parameter to the response writer, then appends the elapsed time in milliseconds.
 */
package com.rennero.raymedi.commonweb.servlet;

import com.rennero.raymedi.commonweb.util.CommonXMLXSLGenerator;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommonXmlXslServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
        generateXmlXsl(request,response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
        generateXmlXsl(request,response);
    }

    private static void generateXmlXsl(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException{
        long startTime = System.currentTimeMillis();
        // MASTER_ID is passed on as is and is null when the parameter is absent.
        String masterId = request.getParameter("MASTER_ID");
        PrintWriter out = response.getWriter();
        CommonXMLXSLGenerator commonXMLXSL = new CommonXMLXSLGenerator();
        String type = commonXMLXSL.generatexmlxsl(masterId,out);
        long endTime = System.currentTimeMillis();
        // The measured span covers getting the writer and running the generator, and the timing
        // line is written after the generated content.
        long diff = endTime - startTime;
        out.write("Total Time Taken : " + diff + " milliseconds");
        // The content subtype is whatever string generatexmlxsl returned; for example, a return of
        // xml gives text/xml.
        response.setContentType("text/" + type);
    }


}
