// The app's back key asks the page first: an open channel card closes ("match"); on the channel
// list the answer is "home", and the app then asks whether to exit.
window.HimanoonAppBack = {
  goBack: function () {
    if (HimanoonReactNavigation.isMatchOpen()) {
      HimanoonReactNavigation.closeMatch();
      return "match";
    }
    return "home";
  }
};
