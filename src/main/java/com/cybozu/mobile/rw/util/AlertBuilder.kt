/*
 * A dialog fragment that collects alert settings through chained setters, logs a Firebase
 * Analytics event when shown and builds an AlertDialog with optional text fields. The setters fill
 * a private AlertData. onCreate stores that object in a fragment-scoped ViewModel, so a fragment
 * recreated after a configuration change still finds the same data and callbacks. onCreateDialog
 * reads only the holder. When a button is tapped, the current texts of all fields, in the order
 * they were added, go to that button's observer. Setters must run before the fragment is created,
 * because a recreated instance starts with an empty AlertData.
 */
package com.cybozu.mobile.rw.util

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModel
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.jakewharton.rxbinding4.widget.textChanges
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class AlertBuilder: DialogFragment {

    /**
     * A button label resource paired with the observer that receives the field texts; build adds
     * no button when titleId is null.
     */
    data class AlertAction(
        val titleId: Int?,
        val didAction: Observer<List<String>>?,
    ) {
        /**
         * Adapts a text callback and a Unit observer into one observer. onNext runs the callback
         * first and then signals Unit. Error, complete and subscribe go only to didAction, so with
         * both null the observer does nothing.
         */
        constructor(
            titleId: Int?,
            callback: ((List<String>) -> Unit)? = null,
            didAction: Observer<Unit>? = null,
        ) : this(
            titleId,
            object : Observer<List<String>> {
                override fun onNext(t: List<String>) {
                    callback?.invoke(t)
                    didAction?.onNext(Unit)
                }

                override fun onError(e: Throwable) {
                    didAction?.onError(e)
                }

                override fun onComplete() {
                    didAction?.onComplete()
                }

                override fun onSubscribe(d: Disposable) {
                    didAction?.onSubscribe(d)
                }
            }
        )
    }

    /**
     * A field whose text is set from each value of input and whose every text change is pushed to
     * output.
     */
    data class AlertTextField(
        val input : Observable<String>?,
        val output: Observer<String>?,
        @StringRes val placeHolderId: Int?,
        val autofillHints: String?,
        val importantForAutofill: Int?,
        val isSecureTextEntry : Boolean
    ) {
        /**
         * Wraps the default text in a one-item Observable so it takes the same path as a live
         * input; a null default leaves input null, and output is always null here.
         */
        constructor(
            defaultText: String?,
            @StringRes placeHolderId: Int?,
            autofillHints: String?,
            importantForAutofill: Int?,
            isSecureTextEntry : Boolean
        ) : this(
            defaultText?.let { Observable.just(it) }, null, placeHolderId, autofillHints, importantForAutofill, isSecureTextEntry
        )
    }

    /**
     * String title and message take precedence over their resource ids in build; className and
     * alertId are only sent to analytics.
     */
    data class AlertData(
        var title: String? = null,
        @StringRes var titleId: Int? = null,
        var message: String? = null,
        @StringRes var messageId: Int? = null,
        var className: String = "",
        var alertId: String = "",
        var alertTextFields: MutableList<AlertTextField> = mutableListOf(),
        var positiveAction: AlertAction? = null,
        var neutralAction: AlertAction? = null,
        var negativeAction: AlertAction? = null
    )

    /**
     * Scoped to this fragment by viewModels(), so it outlives configuration-change recreation and
     * keeps the observers, which are never written to the saved state.
     */
    class AlertDataHolder : ViewModel() {
        var alertData: AlertData? = null
    }

    private val alertDataHolder: AlertDataHolder by viewModels()

    /**
     * Each instance, including one the system recreates, gets a fresh empty copy; only the first
     * instance's copy reaches the holder.
     */
    private val _alertData: AlertData = AlertData()

    /**
     * Used when the FragmentManager recreates the fragment; its AlertData stays empty, so the
     * holder must supply the data.
     */
    constructor(): super()

    constructor(cancelable: Boolean, className: String, alertId: String): super() {
        this.isCancelable = cancelable
        _alertData.className = className
        _alertData.alertId = alertId
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The holder's hashCode is stored so onCreate can tell whether it got the same holder back
        // or a new one.
        outState.putInt("alertDataHolderHash", alertDataHolder.hashCode())
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null only on first creation, when there is no saved state.
        val hash: Int? = savedInstanceState?.getInt("alertDataHolderHash")
        // A differing hash means the holder was recreated empty, as after process death, so the
        // alert data and its callbacks are gone and the fragment is closed without building its
        // dialog.
        if (hash != null && hash != alertDataHolder.hashCode()) {
            showsDialog = false
            dismiss()
            return
        }

        // Not overwritten when already set: after a configuration change the holder keeps the
        // first instance's data while this instance's _alertData is empty.
        if(alertDataHolder.alertData == null) {
            alertDataHolder.alertData = _alertData
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog{
        return build()
    }

    /**
     * Setters return this for chaining; after onCreate the holder shares the same object, so later
     * calls still reach the dialog until it is built.
     */
    fun setTitle(title: String) : AlertBuilder {
        _alertData.title = title
        return this
    }

    fun setTitle(@StringRes titleId: Int) : AlertBuilder {
        _alertData.titleId = titleId
        return this
    }

    fun setMessage(message: String) : AlertBuilder {
        _alertData.message = message
        return this
    }

    fun setMessage(@StringRes messageId: Int) : AlertBuilder {
        _alertData.messageId = messageId
        return this
    }

    /**
     * The default null title means no positive button is added unless a label is given.
     */
    fun setPositiveAction(
        @StringRes title: Int? = null,
        callback: (List<String>) -> Unit
    ) : AlertBuilder {
        _alertData.positiveAction = AlertAction(title, callback)
        return this
    }

    /**
     * The observer receives Unit, not the field texts.
     */
    fun setPositiveAction(
        @StringRes titleId: Int? = null,
        didAction: Observer<Unit>? = null
    ): AlertBuilder {
        _alertData.positiveAction = AlertAction(titleId, null, didAction)
        return this
    }

    fun setNeutralAction(
        @StringRes titleId: Int? = null,
        callback: (List<String>) -> Unit
    ) : AlertBuilder {
        _alertData.neutralAction = AlertAction(titleId, callback)
        return this
    }

    fun setNeutralAction(
        @StringRes titleId: Int? = null,
        didAction: Observer<Unit>? = null
    ): AlertBuilder {
        _alertData.neutralAction = AlertAction(titleId, null, didAction)
        return this
    }

    fun setNegativeAction(
        @StringRes titleId: Int? = null,
        callback:  (List<String>) -> Unit
    ) : AlertBuilder {
        _alertData.negativeAction = AlertAction(titleId, callback)
        return this
    }

    fun setNegativeAction(
        @StringRes titleId: Int? = null,
        didAction: Observer<Unit>? = null
    ): AlertBuilder {
        _alertData.negativeAction = AlertAction(titleId, null, didAction)
        return this
    }

    /**
     * Call order sets both the field order and the order of the texts handed to the actions.
     */
    fun addTextField(
        defaultText: String?,
        @StringRes placeHolderId: Int? = null,
        autofillHints: String? = null,
        importantForAutofill: Int? = null,
        isSecureTextEntry : Boolean
    ) : AlertBuilder {
        _alertData.alertTextFields.add(
            AlertTextField(
                defaultText, placeHolderId, autofillHints, importantForAutofill, isSecureTextEntry
            )
        )
        return this
    }

    fun addTextField(
        input: Observable<String>? = null,
        output: Observer<String>? = null,
        @StringRes placeHolderId: Int? = null,
        autofillHints: String? = null,
        importantForAutofill: Int? = null,
        isSecureTextEntry : Boolean
    ) : AlertBuilder {
        _alertData.alertTextFields.add(
            AlertTextField(
                input, output, placeHolderId, autofillHints, importantForAutofill, isSecureTextEntry
            )
        )
        return this
    }

    /**
     * The analytics event is logged when show is requested, using the values passed to the
     * constructor.
     */
    fun show(activity: FragmentActivity, tag: String? = null) {
        show(activity.supportFragmentManager, tag)
        sendLogEvent()
    }

    fun show(fragment: Fragment, tag: String? = null) {
        show(fragment.childFragmentManager, tag)
        sendLogEvent()
    }

    private fun sendLogEvent() {
        val firebaseAnalytics = Firebase.analytics
        firebaseAnalytics.logEvent("rw_alert_view") {
            param("rw_screen_class", _alertData.className)
            param("rw_alert_id", _alertData.alertId)
        }
    }

    private fun build(): Dialog {
        // Safe because onCreate fills the holder before the dialog is built; its early dismiss path
        // turns showsDialog off, so no dialog is built then.
        val data = alertDataHolder.alertData!!

        /// Dialog.Builderを作成
        val builder = AlertDialog.Builder(requireContext())

        // CompositeDisposable
        val disposeBag = CompositeDisposable()

        // title
        var title = data.title
        // A title comes from the string if set, else from the resource id; with neither, the
        // dialog has no title.
        if (title == null) {
            title = data.titleId?.let {
                requireContext().getString(it)
            }
        }
        if (title != null) {
            builder.setTitle(title)
        }

        // message
        var message = data.message
        if (message == null) {
            message = data.messageId?.let {
                requireContext().getString(it)
            }
        }
        if (message != null) {
            builder.setMessage(message)
        }

        // textFieldFormがある場合はsetView
        val editTextViews = mutableListOf<AppCompatEditText>()
        // Null when there are no text fields, so the dialog keeps only its title and message.
        setupInputForm(editTextViews, disposeBag)?.let {
            builder.setView(it)
        }

        // positiveAction
        val positiveAction = data.positiveAction
        // An action without titleId is silently ignored, since the builder needs a label to add a
        // button.
        if (positiveAction != null) {
            positiveAction.titleId?.let {
                builder.setPositiveButton(it) { _, _ ->
                    invoke(editTextViews, positiveAction)
                }
            }
        }

        // negativeAction
        val negativeAction = data.negativeAction
        if (negativeAction != null) {
            negativeAction.titleId?.let {
                builder.setNegativeButton(it) {_, _ ->
                    invoke(editTextViews, negativeAction)
                }
            }
        }

        // neutralAction
        val neutralAction = data.neutralAction
        if (neutralAction != null) {
            neutralAction.titleId?.let {
                builder.setNeutralButton(it) {_, _ ->
                    invoke(editTextViews, neutralAction)
                }
            }
        }

        // Disposes the default-text subscriptions when the fragment goes away with its dialog, so
        // they stop writing into detached views. DialogFragment sets the dialog's own dismiss
        // listener, so the fragment's lifecycle is used.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) disposeBag.dispose()
        })

        // AlertDialog dismisses itself after any of these button clicks.
        return builder.create()
    }

    private fun setupInputForm(editTextViews: MutableList<AppCompatEditText>, disposeBag: CompositeDisposable) : LinearLayoutCompat? {
        // Returns null when there is no data or the list is empty, so build sets no custom view.
        val data = alertDataHolder.alertData ?: return null
        if (data.alertTextFields.isEmpty()) return null

        val linearLayout = LinearLayoutCompat(requireContext())
        // Side padding of 20dp, converted to pixels for the current density.
        linearLayout.setPadding(toPx(20), 0, toPx(20), 0)
        linearLayout.orientation = LinearLayoutCompat.VERTICAL

        for(item in data.alertTextFields) {
            val inputTextField = AppCompatEditText(requireContext())
            inputTextField.layoutParams = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if(item.isSecureTextEntry) {
                // Masks the text; fields that are not secure keep the EditText's default input
                // type.
                inputTextField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }

            item.placeHolderId?.let {
                inputTextField.hint = requireContext().getString(it)
            }

            inputTextField.setTextAppearance(R.style.Body)

            // for autofill
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                item.autofillHints?.let {
                    inputTextField.setAutofillHints(it)
                }

                item.importantForAutofill?.let {
                    inputTextField.importantForAutofill = it
                }
            }

            // default text
            item.input?.let {
                // Values equal to the current text are dropped, so re-emitting the same text does
                // not reset the field. An error clears the field to "" and ends the stream.
                it.filter { value -> value != inputTextField.text.toString() }
                    .onErrorReturnItem("")
                    .subscribe {
                    inputTextField.setText(it)
                }.disposed(disposeBag)
            }

            // approve input
            item.output?.let {
                // textChanges emits the current text on subscription and then each edit, so output
                // first sees the default text or "".
                inputTextField.textChanges()
                    .map { value -> value.toString() }
                    .subscribe(it)
            }

            linearLayout.addView(inputTextField)
            // Kept in the same order as the fields, which invoke relies on to order its result.
            editTextViews.add(inputTextField)
        }

        return linearLayout
    }

    private fun toPx(dp: Int): Int {
        // Rounds to the nearest pixel: 20dp at density 2.625 gives 52.5, plus 0.5 is 53.0, so the
        // result is 53.
        return (dp * requireContext().resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Reads every field at the moment of the click; for fields holding "a" and "" the observer
     * gets ["a", ""], and it gets an empty list when there are no fields. Only onNext is called,
     * never onComplete.
     */
    private fun invoke(editTextViews: List<AppCompatEditText>, alertAction: AlertAction) {
        val result = editTextViews.map { it.text.toString() }
        alertAction.didAction?.onNext(result)
    }
}
