package com.rennerix.idt.commons.spring;

import com.rennerix.idt.commons.NotImplementedException;

import java.beans.PropertyEditor;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.propertyeditors.CustomNumberEditor;
import org.springframework.validation.BindException;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.BaseCommandController;

/**
 * Form controller on top of BaseCommandController. Non-submissions show the form, submissions are
 * bound, validated and processed. The onBind and onBindAndValidate hooks are final and throw, so
 * subclasses must use beforeBind, afterBind and processFormSubmission instead.
 */
public abstract class AdvancedFormController extends BaseCommandController
{
    private String formView;

    public void setFormView( String formView )
    {
        this.formView = formView;
    }

    public String getFormView()
    {
        return formView;
    }

    /**
     * Register the custom editors for the given data binder. Registers number editors for Integer and Long, then
     * calls super.
     * <p>
     * To be overridden in subclasses, adding editors specific to the class.
     * @param request current HTTP request
     * @param binder new binder instance
     * @throws Exception in case of invalid state or arguments
     * @see org.springframework.validation.DataBinder#registerCustomEditor
     */
    protected void initBinder( HttpServletRequest request, ServletRequestDataBinder binder ) throws Exception
    {
        // "true" as second parameter is for an empty string to be
        // translated to null
        PropertyEditor integerEditor = new CustomNumberEditor( Integer.class, true );
        // Registered for the Integer wrapper type, so a blank field binds as null instead of
        // causing a conversion error.
        binder.registerCustomEditor( Integer.class, integerEditor );

        // "true" as second parameter is for an empty string to be
        // translated to null
        PropertyEditor longEditor = new CustomNumberEditor( Long.class, true );
        binder.registerCustomEditor( Long.class, longEditor );

        // Called last, so an editor that super registers for Integer or Long replaces the ones
        // above for that type.
        super.initBinder( request, binder );
    }

    /**
     * Final, so every request takes this dispatch. Subclasses change the split by overriding
     * isFormSubmission.
     */
    protected final ModelAndView handleRequestInternal( HttpServletRequest request, HttpServletResponse response ) throws Exception
    {
        if ( !isFormSubmission( request ) )
        {
            return showNewForm( request, response );
        }
        else
        {
            return doFormSubmission( request, response );
        }
    }

    /**
     * Retrieve a command object for a new form display and show the form. Creates a form backing object via
     * {@link #formBackingObject} and binds request parameters, just like in {@link #doFormSubmission} for submissions.
     * @param request current HTTP request
     * @param response current HTTP response
     * @return the model and view returned by {@link #showForm}
     * @throws Exception in case of invalid state or arguments
     * @see #formBackingObject
     * @see #showForm
     * @see #doFormSubmission
     */
    protected final ModelAndView showNewForm( HttpServletRequest request, HttpServletResponse response ) throws Exception
    {
        // Passing true tells formBackingObject and the bind hooks that this is a first display,
        // not a submission.
        Object command = formBackingObject( request, true );
        ServletRequestDataBinder binder = createBinder( request, command );
        beforeBind( request, command, true );
        // Request parameters are bound even for a new form, so they can prefill it. No validators
        // run here, so errors can only come from type conversion.
        binder.bind( request );
        afterBind( request, command, binder.getErrors(), true );
        // Conversion errors from the first display are passed to showForm and appear on the form.
        return showForm( request, response, command, binder.getErrors() );
    }

    /**
     * Retrieve a backing object for the current form.
     * <p>
     * Default implementation invokes createCommand. Subclasses can override this to customize command creation logic,
     * and for example retrieve and modify an existing form backing object used for editing.
     * @param request current HTTP request
     * @param initial true for a new form, false for a form submission
     * @return the backing object
     * @throws Exception in case of errors during instantiation
     * @see #createCommand
     */
    protected Object formBackingObject( HttpServletRequest request, boolean initial ) throws Exception
    {
        return createCommand();
    }

    /**
     * Name of the form session attribute: the class name followed by ".FORM." and the command name.
     */
    protected String getFormSessionAttributeName()
    {
        // For example, a class com.x.UserController with command name "user" gives
        // "com.x.UserController.FORM.user".
        return this.getClass().getName() + ".FORM." + this.getCommandName();
    }

    /**
     * Hook that runs right after binding, for both first display and submission. The errors
     * already hold any conversion failures. It does nothing by default.
     */
    protected void afterBind( HttpServletRequest request, Object command, Errors errors, boolean initial ) throws Exception
    {

    }

    /**
     * Prepare the model for a form view: the model of the errors holder plus the reference data, if any.
     * @param request current HTTP request
     * @param response current HTTP response
     * @param command form object with request parameters bound onto it
     * @param errors validation errors holder
     * @return the prepared model and view
     * @throws Exception in case of invalid state or arguments
     * @see #referenceData
     */
    protected ModelAndView showForm( HttpServletRequest request, HttpServletResponse response, Object command, BindException errors ) throws Exception
    {
        // This map already holds the command under its command name. A reference data entry with
        // the same key overwrites it.
        Map model = errors.getModel();
        Map referenceData = referenceData( request, command, errors );
        if ( referenceData != null )
        {
            model.putAll( referenceData );
        }
        return new ModelAndView( getFormView(), model );
    }

    /**
     * Retrieve reference data for the form, to be included into the model returned by <code>showForm</code>.
     * <p>
     * Default implementation returns null (no reference data). Can be overridden in subclasses.
     * @param request current HTTP request
     * @param command form object with request parameters bound onto it
     * @param errors validation errors holder
     * @return a Map of reference data entries
     * @throws Exception in case of invalid state or arguments
     * @see #showForm(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, Object,
     *      org.springframework.validation.BindException)
     * @see org.springframework.validation.Errors#getModel()
     */
    protected Map referenceData( HttpServletRequest request, Object command, Errors errors ) throws Exception
    {
        return null;
    }

    /**
     * Submit the form. Called if the request is a form submission: for example, POST instead of GET.
     * <p>
     * Binds and validates the request parameters onto the form object, unless binding is suppressed. If there are
     * errors, or the request is a form change request, it calls showForm. Else it calls processFormSubmission and
     * calls showForm if that produced errors.
     * @param request current HTTP request
     * @param response current HTTP response
     * @return the prepared model and view, or null
     * @throws Exception in case of invalid state or arguments
     * @see #suppressBinding
     * @see #showForm(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, Object,
     *      org.springframework.validation.BindException)
     * @see #isFormChangeRequest
     * @see #processFormSubmission
     */
    protected ModelAndView doFormSubmission( HttpServletRequest request, HttpServletResponse response ) throws Exception
    {
        // Passing false marks this as a submission, so an override can load an existing object
        // instead of creating a new one.
        Object command = formBackingObject( request, false );

        ServletRequestDataBinder binder = createBinder( request, command );

        // When binding is suppressed, validation is skipped as well. The command then goes on
        // exactly as formBackingObject returned it.
        if ( !suppressBinding( request ) )
        {
            beforeBind( request, command, false );
            binder.bind( request );
            afterBind( request, command, binder.getErrors(), false );
            // Validators run only after a successful bind step, only when validateOnBinding is
            // set, and only if not suppressed for this request.
            if ( getValidators() != null && isValidateOnBinding() && !suppressValidation( request ) )
            {
                // Every validator runs and adds to the same errors holder, even after an earlier
                // one has reported errors.
                for ( int i = 0; i < getValidators().length; i++ )
                {
                    ValidationUtils.invokeValidator( getValidators()[ i ], command, binder.getErrors() );
                }
            }
        }

        // Binding or validation errors redisplay the form, and processFormSubmission is never
        // reached.
        if ( binder.getErrors().hasErrors() )
        {
            return showForm( request, response, command, binder.getErrors() );
        }

        // Checked only after the errors check, so a form change request with errors still
        // redisplays because of the errors.
        if ( isFormChangeRequest( request ) )
        {
            return showForm( request, response, command, binder.getErrors() );
        }

        // Errors that processFormSubmission adds to this holder make its returned view be
        // discarded in favour of the form.
        ModelAndView result = processFormSubmission( request, response, command, binder.getErrors() );

        if ( binder.getErrors().hasErrors() )
        {
            return showForm( request, response, command, binder.getErrors() );
        }
        else
        {
            // Can be null; the default processFormSubmission returns null. Spring takes a null
            // ModelAndView to mean the response was already handled.
            return result;
        }
    }

    /**
     * Hook that runs before binding, for both first display and submission. It does nothing by
     * default.
     */
    protected void beforeBind( HttpServletRequest request, Object command, boolean initial ) throws Exception
    {

    }

    /**
     * Process the form submission request. Called after binding and validation, if there were no errors and the
     * request is not a form change request.
     * <p>
     * Default implementation returns null. Errors added to the errors holder cause the form to be shown again.
     * @param request current HTTP request
     * @param response current HTTP response
     * @param command form object with request parameters bound onto it
     * @param errors validation errors holder
     * @return a prepared ModelAndView instance, to return
     * @throws Exception in case of invalid state or arguments
     * @see #showForm(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, Object,
     *      org.springframework.validation.BindException)
     */
    protected ModelAndView processFormSubmission( HttpServletRequest request, HttpServletResponse response, Object command, BindException errors ) throws Exception
    {
        return null;
    }

    /**
     * Check whether the incoming request is a form submit request and hence has to be processed accordingly. Called
     * from <code>handleRequestInternal</code>.
     * <p>
     * Default implementation treats POST requests as form submits. Can be overridden for other kinds of criteria, like
     * checking for certain request parameters.
     * @param request current HTTP request
     * @return whether the given request is a form submit
     * @see #handleRequestInternal
     */
    protected boolean isFormSubmission( HttpServletRequest request )
    {
        // Exact match on the method name. GET, HEAD and every other method show a new form.
        return "POST".equals( request.getMethod() );
    }

    /**
     * Is the incoming request a change to the current form, or the final submit? A form change request shows the
     * form again without processing the submission.
     * <p>
     * Default implementation returns false.
     * @param request current HTTP request
     * @return whether this request is a form change
     */
    protected boolean isFormChangeRequest( HttpServletRequest request )
    {
        return false;
    }

    /**
     * Not supported; use beforeBind, afterBind and processFormSubmission instead.
     */
    @Deprecated
    protected final void onBind( HttpServletRequest request, Object command, BindException errors ) throws Exception
    {
        // Final so that subclasses cannot override it; calling it throws.
        throw new NotImplementedException();
    }

    @Deprecated
    protected final void onBind( HttpServletRequest request, Object command ) throws Exception
    {
        throw new NotImplementedException();
    }

    @Deprecated
    protected final void onBindAndValidate( HttpServletRequest request, Object command, BindException errors ) throws Exception
    {
        throw new NotImplementedException();
    }
}
