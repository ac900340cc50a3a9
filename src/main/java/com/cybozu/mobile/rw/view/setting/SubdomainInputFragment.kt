/*
 * Lets the user enter a kintone domain or subdomain, checks it through a view model and then opens
 * the matching login screen. The view model comes from a component held in the fragment's
 * ViewModel store and is fetched once the view exists. On every start the fragment links its views
 * to the view model's streams, and on stop it drops those links. Text edits, the FQDN toggle, the
 * Next button and the keyboard action feed the view model. The view model's outputs set the button
 * state, the label and the hint, open the Basic auth dialog or lead to SAML or username/password
 * login.
 */
package com.cybozu.mobile.rw.view.setting

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.autofill.HintConstants
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.databinding.FragmentSubdomainInputBinding
import com.cybozu.mobile.rw.fabric.di.SubdomainInputComponent
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.legacyShared.util.ComponentHolder
import com.cybozu.mobile.rw.util.AlertBuilder
import com.cybozu.mobile.rw.util.RegionalImage
import com.cybozu.mobile.rw.view.foundation.RWRootContent
import com.cybozu.mobile.slash.android.util.extension.bundle
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.compatibility.toOptional
import com.cybozu.mobile.slash.domain.compatibility.None
import com.cybozu.mobile.slash.domain.compatibility.Optional
import com.cybozu.mobile.slash.domain.model.login.SubdomainInputModel
import com.cybozu.mobile.slash.domain.model.login.SubdomainInputViewModel
import com.cybozu.mobile.slash.domain.repository.PingRepository
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.view.visibility
import com.jakewharton.rxbinding4.widget.checkedChanges
import com.jakewharton.rxbinding4.widget.editorActionEvents
import com.jakewharton.rxbinding4.widget.textChanges
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy

/**
 * ドメイン、サブドメイン（スタンドアロンの場合）の入力フラグメント
 */
class SubdomainInputFragment : Fragment(R.layout.fragment_subdomain_input), RWRootContent {

  private lateinit var viewModel: SubdomainInputViewModel
  /**
   * Only cleared in onStop, never disposed, so the same container can take new subscriptions on
   * the next onStart.
   */
  private var disposeBag = CompositeDisposable()
  /**
   * The viewModels() delegate scopes the holder to this fragment's ViewModelStore, so the
   * component survives configuration changes.
   */
  private val holder: ComponentHolder<SubdomainInputComponent> by viewModels()
  private val binding: FragmentSubdomainInputBinding by viewBinding()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    holder.initComponent { SubdomainInputComponent(SingletonComponentProvider.getInstance()) }
    // The !! throws if initComponent left the component null. The setup methods called from
    // onStart read viewModel, and the fragment lifecycle runs onViewCreated before onStart.
    viewModel = holder.component!!.subdomainInputViewModel
  }

  override fun onStart() {
    super.onStart()
    // All three run on each start because onStop clears every subscription, and the view model
    // bindings must be made again.
    setupText()
    setupDesign()
    setupViewModelBinding()
  }

  override fun onStop() {
    super.onStop()
    disposeBag.clear()
  }

  /**
   * テキストのセットアップ
   */
  private fun setupText() {
    binding.subdomainInputType.text =
      getString(R.string.SubdomainInput_ToggleInputTypeDescription, viewModel.domain)
    // Only a link equal to "/license" does anything: it opens the open-source license list with a
    // localized title. Any other link is ignored.
    binding.subdomainInputLicense.linkClickListener = { link ->
      if (link == "/license") {
        OssLicensesMenuActivity.setActivityTitle(getString(R.string.AcknowledgementList_Title))
        val intent = Intent(context, OssLicensesMenuActivity::class.java)
        startActivity(intent)
      }
    }
  }

  /**
   * 画像の見た目のセットアップ
   */
  private fun setupDesign() {
    binding.subdomainInputHeader.setImageDrawable(RegionalImage.kintoneLogo(viewModel.regionCode))
  }

  /**
   * Next taps and the keyboard's editor action both push an empty Optional into onNext, which
   * means a request with no Basic auth. The dialog in showBasicAuthentication pushes the entered
   * credentials into the same subject.
   */
  private fun setupViewModelBinding() =
    with(viewModel) {
      with(binding) {

        // The label shows the fixed domain suffix. The isFQDN binding below hides it (GONE) when
        // the user types a full domain name and shows it otherwise.
        subdomainInputDomainLabel.text = domain

        // 見た目の変化
        // 有効判定
        nextEnabled.subscribeBy {
          // The Next button follows the view model's nextEnabled, so the view model decides
          // whether the current input is acceptable.
          subdomainInputNext.isEnabled = it
        }.disposed(disposeBag)

        // 次の画面への遷移
        success.subscribe {
          // A successful ping result is routed by its useSaml flag: true leads to SAML login,
          // false to username/password login.
          if (it.useSaml.value) {
            toSamlLoginFragment(it)
          } else {
            toUserNamePasswordInputFragment(it)
          }
        }.disposed(disposeBag)

        // テキストの変化
        // 入力ドメインタイプを表示するかを決める
        isFQDN.map { it.not() }
          .subscribe(subdomainInputDomainLabel.visibility(View.GONE))
          .disposed(disposeBag)

        // 入力方式の Placeholder を切り替える
        isFQDN.subscribe { isFQDN ->
          subdomainInputSubdomain.hint = if (isFQDN) {
            // When isFQDN is true, the hint asks for the whole domain name.
            getString(R.string.SubdomainInput_DomainName)
          } else {
            // When isFQDN is false, the hint asks only for the subdomain part.
            getString(R.string.SubdomainInput_SubdomainName)
          }
        }.disposed(disposeBag)

        // Basic 認証ダイアログの表示
        basicAuthRequired
          .subscribeBy(
            onError = { e -> Firebase.crashlytics.recordException(e) },
            onNext = ::showBasicAuthentication
          )
          .disposed(disposeBag)

        // ViewModel への入力

        // ドメインエントリーの入力
        subdomainInputSubdomain.textChanges().map { it.toString() }
          .subscribe(inputSubdomain::onNext)
          .disposed(disposeBag)

        // Next ボタンのタップ
        subdomainInputNext.clicks().map<Optional<PingRepository.BasicAuth>> { None.of() }
          .subscribe(onNext::onNext)
          .disposed(disposeBag)

        // 入力ドメインタイプのタップ
        subdomainInputType.checkedChanges().subscribe(inputIsFQDN::onNext).disposed(disposeBag)

        // ドメインエントリーのデリミタのタップ
        subdomainInputSubdomain.editorActionEvents()
          .map<Optional<PingRepository.BasicAuth>> { None.of() }
          .subscribe(onNext::onNext)
          .disposed(disposeBag)
      }
    }

  /**
   * The positive action reads values[0] as the username and values[1] as the password, so the
   * fields must be added in that order. Cancel sends nothing, which leaves the flow waiting for
   * new input.
   */
  private fun showBasicAuthentication(domain: String) {
    val builder = AlertBuilder(true, javaClass.simpleName, "AuthenticateBasicAuth")
    builder.setTitle(R.string.BasicAuthDialog_Title)
    builder.setMessage(domain)
    builder.setNegativeAction(R.string.Dialog_Cancel)
    builder.setPositiveAction(R.string.Dialog_OK) { values ->
      viewModel.onNext.onNext(
        PingRepository.BasicAuth(values[0], values[1]).toOptional()
      )
    }

    // Autofill hints and importance are passed only on API 26+, where the platform autofill
    // framework exists. Older devices get plain fields with the same placeholders.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Both branches add the username field before the password field, which keeps the indices
      // the positive action expects.
      builder.addTextField(
        null,
        R.string.BasicAuthDialog_UsernamePlaceHolder,
        HintConstants.AUTOFILL_HINT_USERNAME,
        View.IMPORTANT_FOR_AUTOFILL_YES,
        false
      )
      builder.addTextField(
        null,
        R.string.BasicAuthDialog_PasswordPlaceHolder,
        HintConstants.AUTOFILL_HINT_PASSWORD,
        View.IMPORTANT_FOR_AUTOFILL_YES,
        true
      )
    } else {
      builder.addTextField(
        null,
        R.string.BasicAuthDialog_UsernamePlaceHolder,
        null,
        null,
        false
      )
      builder.addTextField(
        null,
        R.string.BasicAuthDialog_PasswordPlaceHolder,
        null,
        null,
        true
      )
    }

    // The dialog is shown with this fragment as its host.
    builder.show(this)
  }

  /**
   * SAML ログイン画面への遷移
   */
  private fun toSamlLoginFragment(result: SubdomainInputModel.SaveDomainWithPingSuccessResult) {
    // If the result has no basicAuth, null username and password are passed on.
    val input =
      SamlLoginFragmentInputImpl(result.urlString, result.basicAuth?.username, result.basicAuth?.password)

    // add(fragment, tag) attaches the SAML fragment to the child fragment manager under its tag,
    // with no container view id.
    childFragmentManager.commit {
      add(SamlLoginFragment.newInstance(input), SamlLoginFragment.TAG)
    }
  }

  /** ユーザ名・パスワードログイン画面への遷移 */
  private fun toUserNamePasswordInputFragment(result: SubdomainInputModel.SaveDomainWithPingSuccessResult) {
    val input = UsernamePasswordInputFragmentInputImpl(
      result.urlString,
      basicUsername = result.basicAuth?.username,
      basicPassword = result.basicAuth?.password
    )
    // If rootActivity is null, the navigation call is skipped and nothing happens. Otherwise the
    // input is passed as a bundle to the challenge_login_graph destination.
    rootActivity?.navigateTo(
      R.id.challenge_login_graph,
      input.bundle()
    )
  }
}
