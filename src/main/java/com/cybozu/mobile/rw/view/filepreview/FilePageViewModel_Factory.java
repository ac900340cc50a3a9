/*
 * Dagger factory that builds FilePageViewModel from three use cases, each reached through its own
 * Provider. The providers are stored at construction and resolved only when get runs. Each
 * provider's own binding therefore decides whether its use case is shared or new each time.
 * newInstance is the one place that calls the ViewModel constructor and accepts use cases that are
 * already built.
 */
package com.cybozu.mobile.rw.view.filepreview;

import com.cybozu.mobile.rw.usecase.CreateFilePreviewInputUseCase;
import com.cybozu.mobile.rwdomain.usecase.GetFileUrlListUseCase;
import com.cybozu.mobile.rwdomain.usecase.LogEventUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FilePageViewModel_Factory implements Factory<FilePageViewModel> {
  private final Provider<CreateFilePreviewInputUseCase> createFilePreviewInputUseCaseProvider;

  private final Provider<GetFileUrlListUseCase> getFileUrlListUseCaseProvider;

  private final Provider<LogEventUseCase> logEventUseCaseProvider;

  public FilePageViewModel_Factory(
      Provider<CreateFilePreviewInputUseCase> createFilePreviewInputUseCaseProvider,
      Provider<GetFileUrlListUseCase> getFileUrlListUseCaseProvider,
      Provider<LogEventUseCase> logEventUseCaseProvider) {
    this.createFilePreviewInputUseCaseProvider = createFilePreviewInputUseCaseProvider;
    this.getFileUrlListUseCaseProvider = getFileUrlListUseCaseProvider;
    this.logEventUseCaseProvider = logEventUseCaseProvider;
  }

  @Override
  public FilePageViewModel get() {
    // Java evaluates arguments left to right, so the providers are asked in order: create-input,
    // file-URL-list, then log-event. Each get call asks all three again and yields a new
    // ViewModel.
    return newInstance(createFilePreviewInputUseCaseProvider.get(), getFileUrlListUseCaseProvider.get(), logEventUseCaseProvider.get());
  }

  public static FilePageViewModel_Factory create(
      Provider<CreateFilePreviewInputUseCase> createFilePreviewInputUseCaseProvider,
      Provider<GetFileUrlListUseCase> getFileUrlListUseCaseProvider,
      Provider<LogEventUseCase> logEventUseCaseProvider) {
    return new FilePageViewModel_Factory(createFilePreviewInputUseCaseProvider, getFileUrlListUseCaseProvider, logEventUseCaseProvider);
  }

  public static FilePageViewModel newInstance(
      CreateFilePreviewInputUseCase createFilePreviewInputUseCase,
      GetFileUrlListUseCase getFileUrlListUseCase, LogEventUseCase logEventUseCase) {
    return new FilePageViewModel(createFilePreviewInputUseCase, getFileUrlListUseCase, logEventUseCase);
  }
}
