/*
 * Callbacks that a family care screen implements for FamilyCarePresenter to report results. They
 * cover showing and hiding a loading state, a separate signal for being logged out or having an
 * expired token, and a success/failure pair for each remote operation. Those operations are group
 * info, creation and disbanding, invite codes, lookup and invitation by code, member activity,
 * location reporting and member removal. Success methods receive the response model, and failures
 * receive only a message string.
 */
package com.telvelia.agent.ui.iview;

import com.telvelia.agent.model.BaseModel;
import com.telvelia.agent.model.FamilyGroupCreateModel;
import com.telvelia.agent.model.FamilyGroupInfoModel;
import com.telvelia.agent.model.FamilyInviteCodeModel;
import com.telvelia.agent.model.FamilyMemberActivityModel;
import com.telvelia.agent.model.FamilyMemberInfoModel;
import com.telvelia.agent.present.FamilyCarePresenter;
import com.nesun.xdroidmvp.mvp.IView;

public interface IFamilyCareView extends IView<FamilyCarePresenter> {

  void showLoading();

  void hideLoading();

  /**
   * Reported apart from the per-operation failure methods, so the screen can treat loss of the
   * session differently from an ordinary error.
   */
  void onUnLoginOrTokenExpire();

  void onGetGroupInfoSuccess(FamilyGroupInfoModel response);
  void onGetGroupInfoFailed(String message);

  void onCreateGroupSuccess(FamilyGroupCreateModel response);
  void onCreateGroupFailed(String message);

  void onDisbandGroupSuccess(BaseModel response);
  void onDisbandGroupFailed(String message);

  void onGetInviteCodeSuccess(FamilyInviteCodeModel response);
  void onGetInviteCodeFailed(String message);

  void onGetUserByInviteCodeSuccess(FamilyMemberInfoModel response);
  void onGetUserByInviteCodeFailed(String message);

  void onInviteMemberSuccess(BaseModel response);
  void onInviteMemberFailed(String message);

  void onGetMemberActivitySuccess(FamilyMemberActivityModel response);
  void onGetMemberActivityFailed(String message);

  void onReportLocationSuccess(BaseModel response);
  void onReportLocationFailed(String message);

  void onRemoveMemberSuccess(BaseModel response);
  void onRemoveMemberFailed(String message);
}
